/*
 * Launches the app in Robolectric as the launcher would, after AppTest.startBackend, then waits
 * until the discover tab's engine holds cards and prints the selected tab's title and those cards.
 */
package live.coconut.react567;

import android.app.Activity;
import android.content.Intent;

import live.coconut.react567.main.TabbarActivity;
import live.coconut.react567.main.TangramFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as Android's launcher would: mvn -q test -Dtest=Start */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        AppTest.startBackend();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("app.feelthemusic.android");
        Class<?> launcher = Class.forName(launch.getComponent().getClassName());
        // setup() drives the activity through create, start and resume; the cast throws if the
        // launcher activity the manifest names is not a TabbarActivity.
        TabbarActivity activity = (TabbarActivity) Robolectric.buildActivity(launcher.asSubclass(Activity.class), launch).setup().get();
        TangramFragment tab = (TangramFragment) activity.discoverFragment;
        AppTest.waitFor(() -> !AppTest.cards(tab.engine).isEmpty());
        System.out.println("Selected tab: " + activity.bottomBar.getMenu().findItem(activity.bottomBar.getSelectedItemId()).getTitle()
                + "\nCards: " + AppTest.cards(tab.engine));
    }
}
