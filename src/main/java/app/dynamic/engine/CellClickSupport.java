/*
 * Turns a Tangram cell click into an action: the cell's "action" string goes to the view's context
 * when that context is an ActionHandler.
 */
package app.dynamic.engine;

import android.text.TextUtils;
import android.view.View;

import app.dynamic.bridge.ActionHandler;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.support.SimpleClickSupport;

public class CellClickSupport extends SimpleClickSupport {
    @Override
    public void defaultClick(View targetView, BaseCell cell, int eventType) {
        String action = cell.optStringParam("action");
        // Otherwise the click does nothing.
        if (!TextUtils.isEmpty(action) && targetView.getContext() instanceof ActionHandler) {
            ((ActionHandler) targetView.getContext()).onAction(action);
        }
    }
}
