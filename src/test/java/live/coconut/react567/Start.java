package live.coconut.react567;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.FragmentActivity;

import app.feelthemusic.android.R;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import live.coconut.react567.main.TangramFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the app in Robolectric, as Android's launcher would, against the backend stand-in: mvn -q test -Dtest=Start */
public class Start extends ScreenTestBase {
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
        Activity activity = Robolectric.buildActivity(type, launch.setClassName(launcher.activityInfo.packageName,
                launcher.activityInfo.name)).setup().get();
        BottomNavigationView bar = activity.findViewById(R.id.botBar);
        TangramFragment tab = (TangramFragment) ((FragmentActivity) activity).getSupportFragmentManager().getFragments().get(0);
        waitFor(() -> !cards(tab.engine).isEmpty());
        System.out.println("Selected tab: " + bar.getMenu().findItem(bar.getSelectedItemId()).getTitle()
                + " (" + tab.screenId + ")\nCards: " + cards(tab.engine));
    }
}
