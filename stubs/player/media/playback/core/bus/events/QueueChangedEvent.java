// Stand-in for the music player module, which can't be had: an event that the player posts on EventBus.
package media.playback.core.bus.events;

public class QueueChangedEvent {
}
