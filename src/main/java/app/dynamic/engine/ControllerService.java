package app.dynamic.engine;

/** Registered in the VafContext of a screen, so that its VirtualView parts can reach the screen's controller. */
public class ControllerService {
    public final TangramController controller;

    public ControllerService(TangramController controller) {
        this.controller = controller;
    }
}
