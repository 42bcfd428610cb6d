/*
 * Keeps a map from request code to a pending script function: openForResult registers one and
 * starts the screen, and handleResult removes it and calls it with the result.
 */
package app.dynamic.data.api.plugin.script;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.function.Consumer;

import live.coconut.react567.TangramActivity;

/** Starts the screens that scripts open for a result, and hands the MESSAGE to the waiting function. */
public class ScriptResultHandler {
    public static final ScriptResultHandler INSTANCE = new ScriptResultHandler();

    private final HashMap<Integer, Consumer<String>> waiting = new HashMap<>();
    /**
     * Codes count up from 0x1000, one per opened screen, so each pending call has its own code.
     */
    private int nextRequestCode = 0x1000;

    void openForResult(Activity activity, String screenId, ScreenScript script, String functionName) {
        int requestCode = nextRequestCode++;
        waiting.put(requestCode, message -> script.call(functionName, message));
        activity.startActivityForResult(new Intent(activity, TangramActivity.class).putExtra("id", screenId), requestCode);
    }

    public boolean handleResult(int requestCode, int resultCode, Intent data) {
        // Removal makes each code fire once; codes it never issued return false, so the caller can
        // treat them otherwise.
        Consumer<String> function = waiting.remove(requestCode);
        if (function == null) {
            return false;
        }
        function.accept(data == null ? null : data.getStringExtra("MESSAGE"));
        return true;
    }
}
