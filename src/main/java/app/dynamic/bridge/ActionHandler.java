/*
 * Takes one action as a JSON string; cell clicks and VirtualView events call it.
 */
package app.dynamic.bridge;

public interface ActionHandler {
    void onAction(String jsonString);
}
