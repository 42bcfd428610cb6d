/*
 * EventBus event carrying the name a screen script passed to postMessage.
 */
package app.dynamic.data.api.plugin.script;

public class JsMessageEvent {
    public final String message;

    public JsMessageEvent(String message) {
        this.message = message;
    }
}
