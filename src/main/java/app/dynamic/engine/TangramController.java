/*
 * Manages one screen: loadData puts a response's cards in the Tangram engine and starts its
 * script, handleAction runs open and close actions, and sendEvent calls named script functions.
 * Only the newest script is kept, because each load releases the previous one first.
 */
package app.dynamic.engine;

import android.content.Intent;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import app.dynamic.data.api.ScreenClient;
import app.dynamic.data.api.plugin.script.ScreenScript;
import app.feelthemusic.android.R;

import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.TangramEngine;

import live.coconut.react567.TangramActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** One screen: its cards in the engine, its script and its actions. */
public class TangramController {
    private final AppCompatActivity activity;
    final TangramEngine engine;
    private ScreenScript script;

    public TangramController(AppCompatActivity activity, TangramBuilder.InnerBuilder builder, TangramEngine engine) {
        this.activity = activity;
        this.engine = engine;
    }

    /**
     * Builds a new client on each call; the api_url string is joined straight to "screen?", so it
     * must end where that path starts, such as with "/".
     */
    public ScreenClient getClient() {
        return new ScreenClient(activity.getString(R.string.api_url));
    }

    /** Shows {"cards": [...], "script": "..."}; null, sent before the engine is bound, only drops the script. */
    public void loadData(JSONObject data) {
        release();
        if (data == null) {
            return;
        }
        JSONArray cards = data.optJSONArray("cards");
        // A response without "cards" sets an empty array, which clears the screen.
        engine.setData(cards == null ? new JSONArray() : cards);
        // The script is built after the cards are set, so its top-level code runs with the new
        // cards in place.
        if (data.has("script")) {
            script = new ScreenScript(activity, this, data.optString("script"));
        }
    }

    public void insertData(int position, JSONObject data) throws JSONException {
        engine.insertData(position, data.getJSONArray("cards"));
    }

    public void handleAction(String jsonString) {
        try {
            JSONObject action = new JSONObject(jsonString);
            // Malformed JSON, a missing id and an unknown type all end in the log line below,
            // leaving nothing started or finished.
            switch (action.optString("type")) {
                case "open": {
                    Intent intent = new Intent(activity, TangramActivity.class).putExtra("id", action.getString("id"));
                    if (action.has("action")) {
                        // A nested action travels as a string extra for the opened screen.
                        intent.putExtra("action", action.getJSONObject("action").toString());
                    }
                    activity.startActivityForResult(intent, 2723);
                    break;
                }
                case "close": {
                    JSONObject message = action.optJSONObject("message");
                    // The message goes back as the MESSAGE extra, which ScriptResultHandler passes
                    // to a waiting script function.
                    activity.setResult(AppCompatActivity.RESULT_OK,
                            new Intent().putExtra("MESSAGE", message == null ? null : message.toString()));
                    activity.finish();
                    break;
                }
                default:
                    throw new JSONException("unknown type");
            }
        } catch (JSONException | NullPointerException e) {
            Log.w("TangramController", "ignored action: " + jsonString, e);
        }
    }

    public void sendEvent(String name) {
        if (script != null) {
            script.call(name);
        }
    }

    public void release() {
        script = null;
    }
}
