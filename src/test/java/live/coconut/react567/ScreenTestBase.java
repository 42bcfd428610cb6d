package live.coconut.react567;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import backend.ScreenServer;

import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.tangram.dataparser.concrete.Card;

import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the backend stand-in once (stubs/screens, then the tests' own screens) and waits for screens to load. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTestBase {
    private static boolean started;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (!started) {
            ScreenServer.start(8077, Paths.get("stubs/screens"), Paths.get("src/test/resources/screens"));
            started = true;
        }
    }

    /** Runs the main looper until the condition holds, while the app's worker threads talk to the backend. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The engine's cards as "type:cells", e.g. "container-oneColumn:3". */
    public static List<String> cards(TangramEngine engine) {
        List<String> cards = new ArrayList<>();
        for (Card card : engine.getGroupBasicAdapter().getGroups()) {
            cards.add(card.stringType + ":" + card.getCells().size());
        }
        return cards;
    }
}
