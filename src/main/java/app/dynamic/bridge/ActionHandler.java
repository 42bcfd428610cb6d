package app.dynamic.bridge;

/** Runs an action JSON; the screens' activities and fragments hand it to their controller. */
public interface ActionHandler {
    void onAction(String jsonString);
}
