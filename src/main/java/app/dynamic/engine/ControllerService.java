/*
 * Holds one TangramController, set once at construction.
 */
package app.dynamic.engine;

public class ControllerService {
    public final TangramController controller;

    public ControllerService(TangramController controller) {
        this.controller = controller;
    }
}
