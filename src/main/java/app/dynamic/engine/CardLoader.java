/*
 * Plugs Tangram's asynchronous card loading into the screen backend: whole cards ask for page 1
 * and drop hasMore, while paged cards pass their page number and the hasMore flag through. Both
 * answers are parsed into cells by the controller's engine.
 */
package app.dynamic.engine;

import android.os.Handler;
import android.os.Looper;

import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.support.async.CardLoadSupport;

import java.util.HashMap;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/** Loads a card's cells from the backend, by page for a card that loads more. */
public class CardLoader extends CardLoadSupport {
    public CardLoader(TangramController controller) {
        super((card, callback) -> request(controller, card, 1, (cells, hasMore) -> callback.finish(cells), callback::fail),
                (page, card, callback) -> request(controller, card, page, callback::finish, callback::fail));
    }

    /** Asks for {"screenId": card.load, "page": page}; the answer is handed on on the main thread. */
    private static void request(TangramController controller, Card card, int page,
            BiConsumer<List<BaseCell>, Boolean> done, Consumer<Boolean> failed) {
        HashMap<String, String> params = new HashMap<>();
        params.put("screenId", card.load);
        params.put("page", String.valueOf(page));
        // The client calls back on its worker thread, so success and failure are posted to the
        // main thread before the engine is touched.
        Handler main = new Handler(Looper.getMainLooper());
        controller.getClient().requestScreen(params, result -> main.post(() -> {
            if (result.error != null) {
                failed.accept(false);
            } else {
                // A missing hasMore reads as false and ends paging; a missing items array reaches
                // parseComponent as null.
                done.accept(controller.engine.parseComponent(result.data.optJSONArray("items")), result.data.optBoolean("hasMore"));
            }
        }));
    }
}
