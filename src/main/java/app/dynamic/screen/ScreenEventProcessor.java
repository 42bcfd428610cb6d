/*
 * Routes VirtualView events to an ActionHandler: the action string of the view that raised the
 * event is passed on, and true marks the event as handled.
 */
package app.dynamic.screen;

import app.dynamic.bridge.ActionHandler;

import com.tmall.wireless.vaf.virtualview.event.EventData;
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor;

import live.coconut.react567.TangramActivity;

public class ScreenEventProcessor implements IEventProcessor {
    private final ActionHandler handler;

    public ScreenEventProcessor(TangramActivity activity) {
        // Fails with ClassCastException if the activity is not an ActionHandler.
        this((ActionHandler) activity);
    }

    protected ScreenEventProcessor(ActionHandler handler) {
        this.handler = handler;
    }

    @Override
    public boolean process(EventData data) {
        String action = data.mVB.getAction();
        // A null or empty action leaves the event unhandled.
        if (action == null || action.isEmpty()) {
            return false;
        }
        handler.onAction(action);
        return true;
    }
}
