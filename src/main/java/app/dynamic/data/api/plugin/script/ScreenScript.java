/*
 * Runs a screen's JavaScript with Rhino: the constructor evaluates the source once so its
 * functions land in a kept scope, and call looks one up by name later. The script calls back into
 * Java through the app object, using action, postMessage and openForResult.
 */
package app.dynamic.data.api.plugin.script;

import android.app.Activity;

import app.dynamic.engine.TangramController;

import org.greenrobot.eventbus.EventBus;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/** A screen's script, run by Rhino in interpreted mode; it sees this object as its global "app". */
public class ScreenScript {
    private final Activity activity;
    private final TangramController controller;
    private final Scriptable scope;

    public ScreenScript(Activity activity, TangramController controller, String source) {
        this.activity = activity;
        this.controller = controller;
        // Every enter is paired with exit in finally, so the thread's Rhino context count stays
        // balanced even when the script throws.
        Context context = enter();
        try {
            this.scope = context.initStandardObjects();
            ScriptableObject.putProperty(scope, "app", Context.javaToJS(this, scope));
            context.evaluateString(scope, source, "screen", 1, null);
        } finally {
            Context.exit();
        }
    }

    public void call(String name, Object... args) {
        Context context = enter();
        try {
            Object function = ScriptableObject.getProperty(scope, name);
            // A missing name or a value that is not a function is skipped silently.
            if (function instanceof Function) {
                ((Function) function).call(context, scope, scope, args);
            }
        } finally {
            Context.exit();
        }
    }

    public void action(String json) {
        controller.handleAction(json);
    }

    public void postMessage(String name) {
        EventBus.getDefault().post(new JsMessageEvent(name));
    }

    public void openForResult(String screenId, String functionName) {
        ScriptResultHandler.INSTANCE.openForResult(activity, screenId, this, functionName);
    }

    private static Context enter() {
        Context context = Context.enter();
        // Level -1 stops Rhino from compiling scripts to JVM classes, which Android cannot load.
        context.setOptimizationLevel(-1);
        return context;
    }
}
