package live.coconut.react567;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feelthemusic.android.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import live.coconut.react567.main.TabbarActivity;
import live.coconut.react567.main.TangramFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ScreensTest extends ScreenTestBase {
    static final List<String> DISCOVER = List.of("container-oneColumn:3", "container-twoColumn:2");

    @Test
    public void launcherOpensDiscoverWithItsCards() throws Exception {
        TabbarActivity activity = Robolectric.setupActivity(TabbarActivity.class);
        assertEquals(R.id.navigation_discover, activity.bottomBar.getSelectedItemId());
        waitFor(() -> cards(((TangramFragment) activity.discoverFragment).engine).equals(DISCOVER));
    }

    @Test
    public void eachTabLoadsItsScreenOnceAndTheSelectedTabSurvivesRecreation() throws Exception {
        ActivityController<TabbarActivity> controller = Robolectric.buildActivity(TabbarActivity.class).setup();
        TabbarActivity activity = controller.get();
        int[] tabs = {R.id.navigation_podcast, R.id.navigation_search, R.id.navigation_favorite, R.id.navigation_more};
        String[] screens = {"container-oneColumn:5", "container-oneColumn:1", "container-threeColumn:3", "container-oneColumn:4"};
        for (int i = 0; i < tabs.length; i++) {
            activity.bottomBar.setSelectedItemId(tabs[i]);
            shadowOf(Looper.getMainLooper()).idle();
            TangramFragment tab = (TangramFragment) activity.getSupportFragmentManager().getFragments().get(i + 1);
            List<String> screen = List.of(screens[i]);
            waitFor(() -> tab.isVisible() && cards(tab.engine).equals(screen));
        }
        TangramFragment discover = (TangramFragment) activity.discoverFragment;
        activity.bottomBar.setSelectedItemId(R.id.navigation_discover);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(discover, activity.discoverFragment);
        waitFor(discover::isVisible);
        assertEquals(5, activity.getSupportFragmentManager().getFragments().size());

        activity.bottomBar.setSelectedItemId(R.id.navigation_search);
        assertEquals(R.id.navigation_search, controller.recreate().get().bottomBar.getSelectedItemId());
    }

    @Test
    public void oneScreenShowsTheScreenOfItsIdOrDiscover() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TangramActivity.class).putExtra("id", "SCREEN.SEARCH.REQUEST");
        TangramActivity search = Robolectric.buildActivity(TangramActivity.class, intent).setup().get();
        waitFor(() -> cards(search.engine).equals(List.of("container-oneColumn:1")));
        TangramActivity plain = Robolectric.setupActivity(TangramActivity.class);
        waitFor(() -> cards(plain.engine).equals(DISCOVER));
    }

    @Test
    public void pullToRefreshLoadsTheScreenAgainAndStopsTheSpinner() throws Exception {
        TangramActivity activity = Robolectric.setupActivity(TangramActivity.class);
        TangramFragment tab = (TangramFragment) Robolectric.setupActivity(TabbarActivity.class).discoverFragment;
        waitFor(() -> cards(activity.engine).equals(DISCOVER) && cards(tab.engine).equals(DISCOVER));
        activity.engine.setData(new JSONArray());
        tab.engine.setData(new JSONArray());
        pull(activity.refreshLayout);
        pull(tab.refreshLayout);
        waitFor(() -> cards(activity.engine).equals(DISCOVER) && !activity.refreshLayout.isRefreshing()
                && cards(tab.engine).equals(DISCOVER) && !tab.refreshLayout.isRefreshing());
    }

    @Test
    public void aScreenThatFailsToLoadShowsAnErrorAndStopsTheSpinner() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TangramActivity.class).putExtra("id", "SCREEN.UNKNOWN");
        TangramActivity activity = Robolectric.buildActivity(TangramActivity.class, intent).setup().get();
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        pull(activity.refreshLayout);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.load_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.refreshLayout.isRefreshing());
    }

    /** The layout's refresh listener runs, and the 2 s delay that the screens give it passes. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        layout.setRefreshing(true);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
