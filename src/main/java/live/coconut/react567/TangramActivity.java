/*
 * Hosts one server-driven screen in a full activity: it reads a screen id from the launch intent,
 * builds a Tangram engine bound to a RecyclerView, and requests that screen's data through the
 * controller's ScreenClient. The TangramController sits at the centre and every outside signal
 * reaches it. Intent "action" extras, activity results, virtual-view clicks, script messages and
 * player events from EventBus all become calls to handleAction or sendEvent. The request result
 * comes back on the main thread as ScreenResultTask or ScreenErrorTask. onDestroy tears down the
 * main-thread handler, the controller, the engine and the EventBus registration, in that order.
 */
package live.coconut.react567;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.Fade;
import android.view.animation.DecelerateInterpolator;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feelthemusic.android.R;

import app.dynamic.bridge.ActionHandler;
import app.dynamic.data.api.ScreenClient;
import app.dynamic.data.api.plugin.script.JsMessageEvent;
import app.dynamic.data.api.plugin.script.ScriptResultHandler;
import app.dynamic.engine.CardLoader;
import app.dynamic.engine.CellClickSupport;
import app.dynamic.engine.ControllerService;
import app.dynamic.engine.EngineService;
import app.dynamic.engine.EngineServiceImpl;
import app.dynamic.engine.TangramController;
import app.dynamic.engine.TangramImageLoader;
import app.dynamic.screen.ScreenErrorTask;
import app.dynamic.screen.ScreenEventProcessor;
import app.dynamic.screen.ScreenResultTask;
import app.dynamic.screen.ScreenScrollListener;

import com.coconut.myplayer.player.act.BaseMusicActivity;
import com.libra.Utils;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.event.EventManager;

import java.util.HashMap;

import live.coconut.player.playerview.MusicPlayerViewActivity;

import media.playback.core.bus.events.DurationChangedEvent;
import media.playback.core.bus.events.MetadataChangedEvent;
import media.playback.core.bus.events.PlayerStateEvent;
import media.playback.core.bus.events.QueueChangedEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * As an ActionHandler, action JSON from outside code reaches the controller through this activity.
 */
public class TangramActivity extends BaseMusicActivity implements ActionHandler {
    /**
     * Bound to the main looper; only the delayed pull-to-refresh reloads are posted here, so
     * onDestroy can cancel them all with one call.
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    public TangramBuilder.InnerBuilder builder;
    public TangramEngine engine;
    public TangramController controller;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Falls back to "SCREEN.BROWSER.REQUEST" when the intent carries no "id" extra; it is sent as
     * the "screenId" request parameter.
     */
    public String screenId;

    @Override
    public void onAction(String jsonString) {
        this.controller.handleAction(jsonString);
    }

    /**
     * Asks the controller's ScreenClient for the current screenId and hands the outcome to a task
     * that receives this activity. It runs once from onCreate and again 2000 ms after each
     * pull-to-refresh.
     */
    public void loadScreen() {
        ScreenClient client = this.controller.getClient();

        HashMap<String, String> params = new HashMap<>();
        params.put("screenId", screenId);
        // Whatever thread delivers the callback, both outcomes are posted to the main looper, so
        // ScreenErrorTask and ScreenResultTask always run on the UI thread.
        client.requestScreen(params, result -> {
            if (result.error != null) {
                // error
                new Handler(getApplicationContext().getMainLooper()).post(new ScreenErrorTask(this));
            } else {
                // success
                new Handler(getApplicationContext().getMainLooper()).post(new ScreenResultTask(this, result));
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Script-started activities are consumed first; when handleResult returns true, neither
        // the superclass nor the request-code switch sees the result.
        if (ScriptResultHandler.INSTANCE.handleResult(requestCode, resultCode, data)) {
            return;
        }

        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            // Only request code 2723 is handled here: its "MESSAGE" extra is treated as action
            // JSON for the controller. A null data intent is ignored.
            case 2723: {
                if (data != null) {
                    String message = data.getStringExtra("MESSAGE");
                    this.controller.handleAction(message);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The event is sent before super.onBackPressed, so the screen hears about it while the
        // activity is still alive.
        if (this.controller != null) {
            this.controller.sendEvent("onBackPressed");
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupTransition();
        setContentView(R.layout.main_activity);

        // The view lookups need setContentView to have run first.
        this.recyclerView = findViewById(R.id.main_view);

        screenId = getIntent().getStringExtra("id");
        if (screenId == null) {
            screenId = "SCREEN.BROWSER.REQUEST";
        }
        
        // The controller needs both the builder and the engine, so the engine is built before the
        // controller is created.
        this.builder = TangramBuilder.newInnerBuilder(this);
        this.engine = builder.build();
        this.controller = new TangramController(this, builder, engine);
        this.controller.loadData(null);

        /** Config */
        Utils.setUedScreenWidth(720);
        // set image loader
        this.engine.getService(VafContext.class).setImageLoaderAdapter(new TangramImageLoader());
        // set services
        this.engine.getService(VafContext.class).registerService(ControllerService.class, new ControllerService(controller));
        // The click, card-load and controller services are registered on the engine before
        // bindView attaches it to the RecyclerView.
        this.engine.addSimpleClickSupport(new CellClickSupport());
        this.engine.addCardLoadSupport(new CardLoader(this.controller));

        this.engine.getService(VafContext.class).getViewManager();
        this.engine.enableAutoLoadMore(true);

        this.engine.register(EngineService.class, new EngineServiceImpl());
        this.engine.bindView(this.recyclerView);
        // The item animator is removed, so content changes appear without RecyclerView's default
        // animations.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.addOnScrollListener(new ScreenScrollListener(this));
        this.engine.getLayoutManager().setFixOffset(0, 0, 0, 0);

        // Virtual-view click events go to ScreenEventProcessor, which is given this activity.
        this.engine.getService(VafContext.class).getEventManager().register(EventManager.TYPE_Click, new ScreenEventProcessor(this));
        // The first request starts only after the engine is bound and the click handling is
        // registered.
        this.loadScreen();

        // For the "OPEN_MAIN_PLAYER" action, the player screen is launched on top of this one
        // while this screen still loads behind it.
        if (getIntent().getAction() != null && getIntent().getAction().equals("OPEN_MAIN_PLAYER")) {
            Intent i = new Intent(this, MusicPlayerViewActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }

        // From here on the player events and JsMessageEvent reach the @Subscribe methods below;
        // onDestroy unregisters.
        EventBus.getDefault().register(this);

        this.refreshLayout = findViewById(R.id.swipeRefreshLayout);
        // Each pull starts a reload 2000 ms later through the main-thread handler rather than
        // reloading at once.
        this.refreshLayout.setOnRefreshListener(() -> {
            handler.postDelayed(() -> this.loadScreen(), 2000);
        });

        // An "action" extra in the launch intent is run only after the controller and engine
        // exist.
        handleIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        // Pending refresh reloads are dropped first, so none can call loadScreen after the
        // controller has been released.
        handler.removeCallbacksAndMessages(null);
        if (this.controller != null) {
            this.controller.release();
        }
        if (this.engine != null){
            this.engine.unbindView();
            this.engine.destroy();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With ThreadMode.MAIN, the script message is forwarded on the UI thread unchanged, as the
     * event name.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJSMessageEvent(JsMessageEvent event) {
        this.controller.sendEvent(event.message);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (this.controller != null) {
            this.controller.sendEvent("onPause");
        }
    }

    /**
     * Each player event class maps to one fixed event name for the controller; the event's
     * contents are not passed on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerDurationChanged(DurationChangedEvent event) {
        this.controller.sendEvent("DurationChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerMetadataChangedEvent(MetadataChangedEvent event) {
        this.controller.sendEvent("PlayerMetadataChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerQueueChangedEvent(QueueChangedEvent event) {
        this.controller.sendEvent("PlayerQueueChange");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayerStateEvent(PlayerStateEvent event) {
        this.controller.sendEvent("PlayerStateChange");
    }


    @Override
    public void onResume() {
        super.onResume();
        if (this.controller != null) {
            this.controller.sendEvent("onResume");
        }
    }

    /**
     * Sets the same 350 ms decelerating fade as both the enter and exit window transition, and
     * only on versions above KitKat.
     */
    public void setupTransition() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Fade t = new Fade();
            t.setInterpolator(new DecelerateInterpolator());
            t.setDuration(350);
            getWindow().setExitTransition(t);
            getWindow().setEnterTransition(t);
        }
    }

    /**
     * Inserts the JSON at index 0, in front of existing content; a JSONException is printed and
     * the data dropped.
     */
    public void dispatchData(JSONObject data) {
        try {
            this.controller.insertData(0,data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by onCreate and onNewIntent. Without an "action" extra it does nothing; any exception
     * from handleAction is printed and swallowed, so a bad action cannot crash the activity.
     */
    public final void handleIntent(Intent intent) {
        if (intent == null) { return; }
        if (intent.getStringExtra("action") == null) { return;}
        try {
            this.controller.handleAction(intent.getStringExtra("action"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
