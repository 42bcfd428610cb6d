package app.dynamic.data.api.plugin.script;

/** Posted on EventBus by a screen script's app.postMessage(name); the activities pass it on as an event. */
public class JsMessageEvent {
    public final String message;

    public JsMessageEvent(String message) {
        this.message = message;
    }
}
