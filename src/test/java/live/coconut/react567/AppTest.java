/*
 * Exercises the app end to end under Robolectric: a local screen server serves screen JSON, real
 * activities and fragments load it over HTTP, and the tests check the resulting cards, started
 * intents, toasts and spinners. Network and image callbacks arrive from worker threads as
 * main-looper posts, so every wait goes through waitFor, which sleeps and idles the main looper in
 * turn. The helpers turn engines into "type:cells" lists, build and load screens, and read which
 * screen id was opened.
 */
package live.coconut.react567;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.dynamic.data.api.plugin.script.ScriptResultHandler;
import app.dynamic.engine.TangramImageLoader;
import app.feelthemusic.android.R;

import backend.ScreenServer;

import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.event.EventData;
import com.tmall.wireless.vaf.virtualview.view.text.VirtualText;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import live.coconut.player.playerview.MusicPlayerViewActivity;
import live.coconut.react567.main.*;

import media.playback.core.bus.events.PlayerStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The app's jobs, through its real activities and HTTP to the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /**
     * Discover's expected cards: a one-column card with 3 cells and a two-column card with 2
     * cells.
     */
    static final List<String> DISCOVER = List.of("container-oneColumn:3", "container-twoColumn:2");
    /**
     * An open action for the search screen, reused as a click action, a close message and a script
     * result.
     */
    static final String OPEN_SEARCH = "{\"type\": \"open\", \"id\": \"SCREEN.SEARCH.REQUEST\"}";
    /**
     * Guards startBackend so the server is started at most once while this flag is set.
     */
    private static boolean started;

    @BeforeClass
    public static void startBackend() throws Exception {
        if (!started) {
            // The image test fetches from this same port.
            ScreenServer.start(8077, Paths.get("stubs/screens"), Paths.get("src/test/resources/screens"));
            started = true;
        }
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s of wall time, each followed by running the work
        // posted to the main thread.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The engine's cards as "type:cells". */
    static List<String> cards(TangramEngine engine) {
        List<String> cards = new ArrayList<>();
        for (Card card : engine.getGroupBasicAdapter().getGroups()) {
            cards.add(card.stringType + ":" + card.getCells().size());
        }
        return cards;
    }

    static TangramActivity screen(String id, String action) {
        Intent intent = new Intent().putExtra("id", id);
        // setup runs the activity through create, start and resume; a null id or action reads back
        // as null.
        return Robolectric.buildActivity(TangramActivity.class, intent.putExtra("action", action)).setup().get();
    }

    static TangramActivity loaded(String id) throws Exception {
        TangramActivity activity = screen(id, null);
        waitFor(() -> !cards(activity.engine).isEmpty());
        return activity;
    }

    static String opened(Activity activity) {
        // If nothing was started for a result, the lookup fails the test.
        return shadowOf(activity).getNextStartedActivityForResult().intent.getStringExtra("id");
    }

    /** Pulls to refresh: the layout's listener runs, and the screens' 2 s delay passes. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        // setRefreshing does not call the listener, so the private field is read and called as a
        // real pull would.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void launcherOpensDiscoverWithItsCards() throws Exception {
        TabbarActivity activity = Robolectric.setupActivity(TabbarActivity.class);
        assertEquals(R.id.navigation_discover, activity.bottomBar.getSelectedItemId());
        // Discover is the default tab and loads its cards without any selection.
        waitFor(() -> cards(((TangramFragment) activity.discoverFragment).engine).equals(DISCOVER));
    }

    @Test
    public void eachTabLoadsItsScreenOnceAndTheSelectedTabSurvivesRecreation() throws Exception {
        ActivityController<TabbarActivity> controller = Robolectric.buildActivity(TabbarActivity.class).setup();
        TabbarActivity activity = controller.get();
        int[] tabs = {R.id.navigation_podcast, R.id.navigation_search, R.id.navigation_favorite, R.id.navigation_more};
        String[] screens = {"PODCAST", "SEARCH", "MYMUSIC", "SETTINGS"};
        for (int i = 0; i < tabs.length; i++) {
            activity.bottomBar.setSelectedItemId(tabs[i]);
            shadowOf(Looper.getMainLooper()).idle();
            // Fragments are added as tabs are first selected, so tab i sits after discover, at
            // index i + 1.
            TangramFragment tab = (TangramFragment) activity.getSupportFragmentManager().getFragments().get(i + 1);
            assertEquals("SCREEN." + screens[i] + ".REQUEST", tab.screenId);
            waitFor(() -> tab.isVisible() && !cards(tab.engine).isEmpty());
        }
        TangramFragment discover = (TangramFragment) activity.discoverFragment;
        activity.bottomBar.setSelectedItemId(R.id.navigation_discover);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(discover::isVisible);
        // Returning to discover adds no fragment: one per tab, five in all.
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());

        activity.bottomBar.setSelectedItemId(R.id.navigation_search);
        // Recreation keeps the selected tab and restores the five fragments rather than adding new
        // ones.
        activity = controller.recreate().get();
        assertEquals(R.id.navigation_search, activity.bottomBar.getSelectedItemId());
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void oneScreenShowsTheScreenOfItsIdOrDiscover() throws Exception {
        assertEquals(List.of("container-oneColumn:1"), cards(loaded("SCREEN.SEARCH.REQUEST").engine));
        // A null id falls back to discover.
        assertEquals(DISCOVER, cards(loaded(null).engine));
    }

    @Test
    public void pullToRefreshLoadsTheScreenAgainAndStopsTheSpinner() throws Exception {
        TangramActivity activity = loaded(null);
        TangramFragment tab = (TangramFragment) Robolectric.setupActivity(TabbarActivity.class).discoverFragment;
        waitFor(() -> cards(tab.engine).equals(DISCOVER));
        // Emptying both engines means only a real reload can bring the discover cards back.
        activity.engine.setData(new JSONArray());
        tab.engine.setData(new JSONArray());
        pull(activity.refreshLayout);
        pull(tab.refreshLayout);
        waitFor(() -> cards(activity.engine).equals(DISCOVER) && !activity.refreshLayout.isRefreshing()
                && cards(tab.engine).equals(DISCOVER) && !tab.refreshLayout.isRefreshing());
    }

    @Test
    public void aScreenThatFailsToLoadShowsAnErrorAndStopsTheSpinner() throws Exception {
        TangramActivity activity = screen("SCREEN.UNKNOWN", null);
        // The first toast comes from the initial load, the second from the refresh.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        pull(activity.refreshLayout);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    @Test
    public void anIntentActionOpensAScreenWhoseCloseMessageTheOpenerRuns() throws Exception {
        String close = "{\"type\": \"close\", \"message\": " + OPEN_SEARCH + "}";
        ActivityController<TabbarActivity> opener = Robolectric.buildActivity(TabbarActivity.class).setup();
        // The nested close action rides inside the open action and reaches the child screen as its
        // action extra.
        opener.newIntent(new Intent().putExtra("action", "{\"type\": \"open\", \"id\": \"X\", \"action\": " + close + "}"));
        ShadowActivity.IntentForResult open = shadowOf(opener.get()).getNextStartedActivityForResult();
        // 2723 is the request code that handleAction uses for open.
        assertEquals(2723, open.requestCode);
        TangramActivity child = Robolectric.buildActivity(TangramActivity.class, open.intent).setup().get();
        // The child ran the close while starting, so its result is already set.
        assertEquals(Activity.RESULT_OK, shadowOf(child).getResultCode());
        // Handing the result back makes the opener run the MESSAGE, which is the search open
        // action.
        shadowOf(opener.get()).receiveResult(open.intent, Activity.RESULT_OK, shadowOf(child).getResultIntent());
        assertEquals("SCREEN.SEARCH.REQUEST", opened(opener.get()));
    }

    @Test
    public void cellAndVirtualViewClicksRunTheirActions() throws Exception {
        TangramActivity activity = loaded(null);
        // The first discover cell's click action is expected to open the podcast screen.
        activity.engine.getGroupBasicAdapter().getGroups().get(0).getCells().get(0).onClick(activity.recyclerView);
        assertEquals("SCREEN.PODCAST.REQUEST", opened(activity));
        VafContext vaf = activity.engine.getService(VafContext.class);
        // A VirtualView event 0 from a text view whose action is OPEN_SEARCH must reach the same
        // action path.
        vaf.getEventManager().emitEvent(0, EventData.obtainData(vaf, new VirtualText(vaf, new ViewCache()) {{
            mAction = OPEN_SEARCH;
        }}));
        assertEquals("SCREEN.SEARCH.REQUEST", opened(activity));
    }

    @Test
    public void playerEventsJsMessagesAndScriptResultsReachTheScript() throws Exception {
        TangramActivity activity = loaded("TEST.SCRIPT");
        // A player state event on EventBus is expected to make the script open TEST.PLAYING.
        EventBus.getDefault().post(new PlayerStateEvent());
        assertEquals("TEST.PLAYING", opened(activity));
        activity.controller.sendEvent("greet");
        assertEquals("TEST.HELLO", opened(activity));
        // An unknown function name must be ignored, so the next started intent is the one from
        // pick.
        activity.controller.sendEvent("noSuchFunction");
        activity.controller.sendEvent("pick");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("TEST.PICK", pick.getStringExtra("id"));
        // The result's MESSAGE reaches the script's waiting function, which is expected to open
        // search.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("MESSAGE", OPEN_SEARCH));
        assertEquals("SCREEN.SEARCH.REQUEST", opened(activity));
        // ScriptResultHandler never issued 2723, since its codes start at 0x1000, so it does not
        // claim that code.
        assertFalse(ScriptResultHandler.INSTANCE.handleResult(2723, Activity.RESULT_OK, null));
    }

    @Test
    public void malformedAndUnknownActionsAreIgnored() throws Exception {
        TangramActivity activity = loaded(null);
        // Malformed JSON, an unknown type, an open without an id, and null.
        for (String action : new String[] {"{", "{\"type\": \"dance\"}", "{\"type\": \"open\"}", null}) {
            activity.onAction(action);
        }
        // None of them may start a screen or finish the activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void openMainPlayerOpensThePlayer() {
        // The OPEN_MAIN_PLAYER intent action must start the player activity.
        TabbarActivity tabs = Robolectric.buildActivity(TabbarActivity.class, new Intent("OPEN_MAIN_PLAYER")).setup().get();
        assertEquals(MusicPlayerViewActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dispatchedCardsGoOnTop() throws Exception {
        TangramActivity activity = loaded(null);
        activity.dispatchData(new JSONObject("{\"cards\": [{\"type\": \"container-oneColumn\", \"items\": [{\"type\": \"0\"}]}]}"));
        // The dispatched card comes first, ahead of discover's two cards.
        assertEquals(List.of("container-oneColumn:1", "container-oneColumn:3", "container-twoColumn:2"), cards(activity.engine));
    }

    @Test
    public void aLoadCardGetsItsCellsPageByPageAsTheListScrolls() throws Exception {
        TangramActivity activity = screen("SCREEN.PODCAST.REQUEST", null);
        waitFor(() -> cards(activity.engine).equals(List.of("container-oneColumn:10")));
        waitFor(() -> {
            // Each poll scrolls 500 px further, letting the engine ask for the next page; the 10
            // cells become 12.
            activity.recyclerView.scrollBy(0, 500);
            return cards(activity.engine).equals(List.of("container-oneColumn:12"));
        });
        // The last page set hasMore to false.
        assertFalse(activity.engine.getGroupBasicAdapter().getGroups().get(0).hasMore);
    }

    @Test
    public void imagesLoadFromTheBackendAndAMissingOneFails() throws Exception {
        TangramActivity activity = screen(null, null);
        // The first discover view is an image, which shows a BitmapDrawable once its bitmap
        // arrives from the backend.
        waitFor(() -> activity.recyclerView.getChildAt(0) instanceof ImageView
                && ((ImageView) activity.recyclerView.getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        List<String> calls = new ArrayList<>();
        // The backend has no missing.png, so only the failure callback may run, and only once;
        // both success overloads record "loaded" to catch any success.
        new TangramImageLoader().getBitmap("http://127.0.0.1:8077/missing.png", 0, 0, new ImageLoader.Listener() {
            public void onImageLoadSuccess(Bitmap bitmap) {
                calls.add("loaded");
            }

            public void onImageLoadSuccess(Drawable drawable) {
                calls.add("loaded");
            }

            public void onImageLoadFailed() {
                calls.add("failed");
            }
        });
        waitFor(() -> calls.equals(List.of("failed")));
    }
}
