/*
 * Switches between five server-driven tabs with a bottom navigation bar. Each tab is a
 * TangramFragment created on first selection for a fixed screen id, then only hidden and shown
 * afterwards. Navigation, activity results, back presses, pause and resume are routed to the
 * selected tab's controller through getCurrentController. Script messages and player events from
 * EventBus are sent to every tab that exists through sendToFragments. After a restart, the
 * fragment fields are reattached from the FragmentManager using each fragment's "screenID"
 * argument, and the saved "index" reselects the tab.
 */
package live.coconut.react567.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.feelthemusic.android.R;

import app.dynamic.bridge.ActionHandler;
import app.dynamic.data.api.plugin.script.JsMessageEvent;
import app.dynamic.data.api.plugin.script.ScriptResultHandler;
import app.dynamic.engine.TangramController;

import com.coconut.myplayer.player.act.BaseMusicActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import live.coconut.player.playerview.MusicPlayerViewActivity;

import media.playback.core.bus.events.DurationChangedEvent;
import media.playback.core.bus.events.MetadataChangedEvent;
import media.playback.core.bus.events.PlayerStateEvent;
import media.playback.core.bus.events.QueueChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Each tab fragment is kept in its own field so later selections reuse it; a null field means that
 * tab has never been opened.
 */
public class TabbarActivity extends BaseMusicActivity implements ActionHandler {
    public Fragment discoverFragment;
    public Fragment podcastFragment;
    public Fragment searchFragment;
    public Fragment favoriteFragment;
    public Fragment moreFragment;
    /**
     * The selected item id drives both which fragment is shown and which controller
     * getCurrentController returns.
     */
    public BottomNavigationView bottomBar;

    /**
     * Same contract as in the single-screen activity, but the "action" extra goes to the selected
     * tab's controller. Any exception, including one from a missing fragment, is printed and
     * ignored.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) { return; }
        if (intent.getStringExtra("action") == null) { return;}
        try {
            getCurrentController().handleAction(intent.getStringExtra("action"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skips the action when the selected tab has no controller yet.
     */
    @Override
    public void onAction(String jsonString) {
        TangramController controller = getCurrentController();
        if (controller != null) {
            controller.handleAction(jsonString);
        }
    }

    /**
     * Broadcasts one event name to the controller of every tab created so far, visible or hidden.
     * Tabs never opened, or fragments whose view has not built a controller, are skipped.
     */
    public final void sendToFragments(String message) {
        TangramController controller;
        if (this.discoverFragment != null) {
            controller =  ((TangramFragment)discoverFragment).controller;
            if (controller != null) {
                controller.sendEvent(message);
            }
        }
        if (this.podcastFragment != null) {
            controller =  ((TangramFragment)podcastFragment).controller;
            if (controller != null) {
                controller.sendEvent(message);
            }
        }
        if (this.searchFragment != null) {
            controller =  ((TangramFragment)searchFragment).controller;
            if (controller != null) {
                controller.sendEvent(message);
            }
        }
        if (this.favoriteFragment != null) {
            controller =  ((TangramFragment)favoriteFragment).controller;
            if (controller != null) {
                controller.sendEvent(message);
            }
        }
        if (this.moreFragment != null) {
            controller =  ((TangramFragment)moreFragment).controller;
            if (controller != null) {
                controller.sendEvent(message);
            }
        }
    }

    /**
     * Picks the controller of the fragment that matches the bottom bar's selected item.
     */
    @Nullable
    public final TangramController getCurrentController() {
        int id = bottomBar.getSelectedItemId();
        // Fallback built with a null builder and engine; it is returned only when the selected id
        // matches none of the five tabs.
        TangramController controller = new TangramController(this,null,null);
        switch (id) {
            case R.id.navigation_discover:
                controller =  ((TangramFragment)discoverFragment).controller;
                break;
            case R.id.navigation_podcast:
                controller =  ((TangramFragment)podcastFragment).controller;
                break;
            case R.id.navigation_search:
                controller =  ((TangramFragment)searchFragment).controller;
                break;
            case R.id.navigation_favorite:
                controller =  ((TangramFragment)favoriteFragment).controller;
                break;
            case R.id.navigation_more:
                controller =  ((TangramFragment)moreFragment).controller;
                break;
        }
        return controller;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Script results are consumed first, as in the single-screen activity.
        if (ScriptResultHandler.INSTANCE.handleResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            // The "MESSAGE" extra of request code 2723 becomes an action on the visible tab only.
            case 2723: {
                if (data != null) {
                    String message = data.getStringExtra("MESSAGE");
                    TangramController controller = getCurrentController();
                    if (controller != null) {
                        controller.handleAction(message);
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only the visible tab is told about the back press, and it hears it before
        // super.onBackPressed runs.
        TangramController controller = getCurrentController();
        if (controller != null) {
            controller.sendEvent("onBackPressed");
        }
        super.onBackPressed();
    }

    /**
     * The listener is set before any item is selected, so the initial setSelectedItemId goes
     * through navListener and shows a fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tabbar);

        bottomBar = findViewById(R.id.botBar);
        bottomBar.setItemIconTintList(null);
        bottomBar.setOnNavigationItemSelectedListener(navListener);
        
        // After a restart the FragmentManager has already re-created the fragments. Mapping them
        // back to the fields by their "screenID" argument stops navListener from creating a second
        // instance of a tab.
        if (savedInstanceState != null) {
            for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                switch (fragment.getArguments().getString("screenID")) {
                    case "SCREEN.BROWSER.REQUEST": discoverFragment = fragment; break;
                    case "SCREEN.PODCAST.REQUEST": podcastFragment = fragment; break;
                    case "SCREEN.SEARCH.REQUEST": searchFragment = fragment; break;
                    case "SCREEN.MYMUSIC.REQUEST": favoriteFragment = fragment; break;
                    case "SCREEN.SETTINGS.REQUEST": moreFragment = fragment; break;
                }
            }
            // Restores the tab id saved by onSaveInstanceState.
            bottomBar.setSelectedItemId(savedInstanceState.getInt("index"));
        } else {
            // A first launch always opens the discover tab.
            bottomBar.setSelectedItemId(R.id.navigation_discover);
        }

        if (getIntent().getAction() != null && getIntent().getAction().equals("OPEN_MAIN_PLAYER")) {
            Intent i = new Intent(TabbarActivity.this, MusicPlayerViewActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        // Runs after a tab is selected, so getCurrentController has a fragment to look at; the
        // fragment's view, and with it its controller, may not exist yet, since the show
        // transaction is committed asynchronously.
        handleIntent(getIntent());

        // Unlike the single-screen activity, registration happens last in onCreate.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Script messages go to every tab, not only the visible one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJSMessageEvent(JsMessageEvent event) {
        sendToFragments(event.message);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Only the visible tab gets "onPause" and "onResume" here; hidden tabs already got theirs from
     * TangramFragment.onHiddenChanged.
     */
    @Override
    public void onPause() {
        super.onPause();
        TangramController controller = getCurrentController();
        if (controller != null) {
            controller.sendEvent("onPause");
        }
    }

    /**
     * The player events are broadcast, so hidden tabs also stay current with the playing state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerDurationChanged(DurationChangedEvent event) {
        sendToFragments("DurationChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerMetadataChangedEvent(MetadataChangedEvent event) {
        sendToFragments("PlayerMetadataChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerQueueChangedEvent(QueueChangedEvent event) {
        sendToFragments("PlayerQueueChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerStateEvent(PlayerStateEvent event) {
        sendToFragments("PlayerStateChange");
    }


    @Override
    public void onResume() {
        super.onResume();
        TangramController controller = getCurrentController();
        if (controller != null) {
            controller.sendEvent("onResume");
        }
    }

    /**
     * Saves the selected item id under "index", which onCreate passes back to setSelectedItemId.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        int index = bottomBar.getSelectedItemId();
        outState.putInt("index", index);
    }

    /**
     * Creates each tab's fragment on its first selection with that tab's screen id, then shows it.
     * Returning true marks the item as selected; ids outside the five tabs return false and leave
     * the selection unchanged.
     */
    public BottomNavigationView.OnNavigationItemSelectedListener navListener =
            new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.navigation_discover:
                                if (discoverFragment == null) {
                                    discoverFragment = TangramFragment.newInstance("SCREEN.BROWSER.REQUEST");
                                }
                                showFragment(TabbarActivity.this, discoverFragment);
                                return true;
                            case R.id.navigation_podcast:
                                if (podcastFragment == null) {
                                    podcastFragment = TangramFragment.newInstance("SCREEN.PODCAST.REQUEST");
                                }
                                showFragment(TabbarActivity.this, podcastFragment);
                                return true;
                            case R.id.navigation_search:
                                if (searchFragment == null) {
                                    searchFragment = TangramFragment.newInstance("SCREEN.SEARCH.REQUEST");
                                }
                                showFragment(TabbarActivity.this, searchFragment);
                                return true;
                            case R.id.navigation_favorite:
                                if (favoriteFragment == null) {
                                    favoriteFragment = TangramFragment.newInstance("SCREEN.MYMUSIC.REQUEST");
                                }
                                showFragment(TabbarActivity.this, favoriteFragment);
                                return true;
                            case R.id.navigation_more:
                                if (moreFragment == null) {
                                    moreFragment = TangramFragment.newInstance("SCREEN.SETTINGS.REQUEST");
                                }
                                showFragment(TabbarActivity.this, moreFragment);
                                return true;
                        }
                        return false;
                    }
                };

    /* HELPER METHODS */
    public static void showFragment(TabbarActivity activity, Fragment fragment) {
        // Makes the given fragment the only visible one in one transaction. Example: on the first
        // switch from discover to podcast, discover is hidden, podcast is added under a tag made
        // from its hashCode, and both changes commit together.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Tracks whether the fragment is already attached, so it is never added twice.
        boolean contains = false;
        for (Fragment fragmentItem:fragments) {
            // Every fragment is hidden, including the target; the show below overrides that within
            // the same transaction. Each hide or show fires TangramFragment.onHiddenChanged.
            transaction.hide(fragmentItem);
            if (fragmentItem == fragment) {
                contains = true;
            }
        }
        if (!contains) {
            transaction.add(R.id.container, fragment, "" + fragment.hashCode());
        }
        transaction.show(fragment);
        // commit is asynchronous, so the fragment's view may not be created yet when this method
        // returns.
        transaction.commit();
    }
}
