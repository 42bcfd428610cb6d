package app.dynamic.engine;

import android.os.Handler;
import android.os.Looper;

import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.support.async.CardLoadSupport;

import java.util.HashMap;
import java.util.function.Consumer;

import org.json.JSONObject;

/** Loads a card's cells from the backend, by page for a card that loads more. */
public class CardLoader extends CardLoadSupport {
    public CardLoader(TangramController controller) {
        super((card, callback) -> request(controller, card, 1, data -> {
            if (data == null) {
                callback.fail(false);
            } else {
                callback.finish(controller.engine.parseComponent(card, data.optJSONArray("items")));
            }
        }), (page, card, callback) -> request(controller, card, page, data -> {
            if (data == null) {
                callback.fail(false);
            } else {
                callback.finish(controller.engine.parseComponent(card, data.optJSONArray("items")), data.optBoolean("hasMore"));
            }
        }));
    }

    /** Hands the answer, or null on failure, to the main thread. */
    private static void request(TangramController controller, Card card, int page, Consumer<JSONObject> done) {
        HashMap<String, String> params = new HashMap<>();
        params.put("screenId", card.load);
        params.put("page", String.valueOf(page));
        Handler main = new Handler(Looper.getMainLooper());
        controller.getClient().requestScreen(params,
                result -> main.post(() -> done.accept(result.error == null ? result.data : null)));
    }
}
