/*
 * One server-driven screen hosted as a tab fragment. The screen id comes from the "screenID"
 * argument. Each time the view is created, a new Tangram engine and TangramController are built,
 * bound to the view's RecyclerView, and the screen is requested. onDestroyView cancels pending
 * reloads and releases the controller and engine. Visibility changes from TabbarActivity's hide
 * and show become "onPause" and "onResume" events for the controller, and request results come
 * back on the main thread as TabResultTask or TabErrorTask.
 */
package live.coconut.react567.main;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.transition.Fade;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feelthemusic.android.R;

import app.dynamic.bridge.ActionHandler;
import app.dynamic.data.api.ScreenClient;
import app.dynamic.engine.CardLoader;
import app.dynamic.engine.CellClickSupport;
import app.dynamic.engine.ControllerService;
import app.dynamic.engine.EngineService;
import app.dynamic.engine.EngineServiceImpl;
import app.dynamic.engine.TangramController;
import app.dynamic.engine.TangramImageLoader;
import app.dynamic.screen.tab.TabErrorTask;
import app.dynamic.screen.tab.TabEventProcessor;
import app.dynamic.screen.tab.TabResultTask;
import app.dynamic.screen.tab.TabScrollListener;

import com.libra.Utils;
import com.tmall.wireless.tangram.TangramBuilder;
import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.event.EventManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The public controller field is what TabbarActivity reads to route actions and events to this
 * tab.
 */
public class TangramFragment extends Fragment implements ActionHandler {
    /**
     * Main-looper handler that holds the delayed refresh reloads; onDestroyView clears it.
     */
    private Handler handler=new Handler(Looper.getMainLooper());
    public TangramBuilder.InnerBuilder builder;
    public TangramEngine engine;
    public TangramController controller;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    /**
     * Set in onCreate from the "screenID" argument and sent as the "screenId" request parameter.
     */
    public String screenId;

    /**
     * Applies the 350 ms decelerating fade to the host activity's window, so every tab that
     * creates its view sets it again.
     */
    public void setupTransition() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            Fade t = new Fade();
            t.setInterpolator(new DecelerateInterpolator());
            t.setDuration(350);
            getActivity().getWindow().setExitTransition(t);
            getActivity().getWindow().setEnterTransition(t);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, screenId stays null until onCreateView applies the default.
        if (getArguments() != null) {
            this.screenId = getArguments().getString("screenID");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the same layout as the single-screen activity, so the RecyclerView and
        // SwipeRefreshLayout ids are shared.
        View view = inflater.inflate(R.layout.main_activity, null);

        setupTransition();

        recyclerView = view.findViewById(R.id.main_view);
        if (this.screenId == null) {
            screenId = "SCREEN.BROWSER.REQUEST";
        }

        // The builder, engine and controller are built again each time a view is created, so their
        // lifetime follows the view, not the fragment.
        builder = TangramBuilder.newInnerBuilder(getContext());
        this.engine = builder.build();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The controller is built from the host activity, while this fragment owns the engine.
        controller = new TangramController(activity, builder, engine);
        this.controller.loadData(null);

        /** Config */
        Utils.setUedScreenWidth(720);
        // set image loader
        this.engine.getService(VafContext.class).setImageLoaderAdapter(new TangramImageLoader());
        // set services
        this.engine.getService(VafContext.class).registerService(ControllerService.class, new ControllerService(this.controller));
        this.engine.addSimpleClickSupport(new CellClickSupport());
        this.engine.addCardLoadSupport(new CardLoader(this.controller));

        this.engine.getService(VafContext.class).getViewManager();
        this.engine.enableAutoLoadMore(true);

        this.engine.register(EngineService.class, new EngineServiceImpl());
        this.engine.bindView(recyclerView);
        this.recyclerView.setItemAnimator(null);
        // Scroll and click handling are given this fragment, not the activity.
        this.recyclerView.addOnScrollListener(new TabScrollListener(this));
        this.engine.getLayoutManager().setFixOffset(0, 0, 0, 0);

        this.engine.getService(VafContext.class).getEventManager().register(EventManager.TYPE_Click, new TabEventProcessor(this));
        // The first request starts only after the engine is bound and the click handling is
        // registered.
        this.loadScreen();

        // refresh
        this.refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Each pull reloads 2000 ms later through the handler, so onDestroyView can cancel a
        // reload still waiting.
        this.refreshLayout.setOnRefreshListener(() -> {
            handler.postDelayed(() -> this.loadScreen(), 2000);
        });

        return view;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Pending reloads are removed before the controller is released, so none can call
        // loadScreen on a released controller.
        handler.removeCallbacksAndMessages(null);

        if (this.controller != null) {
            this.controller.release();
        }
        if (this.engine != null){
            this.engine.unbindView();
            this.engine.destroy();
        }
    }

    /**
     * TabbarActivity.showFragment hides and shows tabs instead of replacing them, so this is where
     * a tab learns it left or entered view.
     */
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            if (this.controller != null) {
                this.controller.sendEvent("onPause");
            }
        } else {
            if (this.controller != null) {
                this.controller.sendEvent("onResume");
            }
        }
    }

    /**
     * Signals "onResume" once the view exists, because a freshly added fragment is shown without
     * an onHiddenChanged call.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.controller != null) {
            this.controller.sendEvent("onResume");
        }
    }

    @Override
    public void onAction(String jsonString) {
        this.controller.handleAction(jsonString);
    }
    
    /**
     * Stores the screen id under "screenID", the same key that onCreate reads and TabbarActivity
     * matches when it restores fragments.
     */
    public static TangramFragment newInstance(String screenID) {
        Bundle args = new Bundle();
        args.putString("screenID", screenID);
        TangramFragment fragment = new TangramFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the JSON in front of existing content at index 0; a JSONException is printed and the
     * data dropped.
     */
    public void dispatchData(JSONObject data) {
        try {
            this.controller.insertData(0,data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Requests this tab's screen through the controller's ScreenClient. It runs from onCreateView
     * and 2000 ms after each pull-to-refresh.
     */
    public void loadScreen() {
        ScreenClient client = this.controller.getClient();

        HashMap<String, String> params = new HashMap<>();
        params.put("screenId", screenId);
        // Both outcomes are posted to the main looper, so TabErrorTask and TabResultTask always
        // run on the UI thread.
        client.requestScreen(params, result -> {
            if (result.error != null) {
                // error
                new Handler(getContext().getMainLooper()).post(new TabErrorTask(this));
            } else {
                // success
                new Handler(getContext().getMainLooper()).post(new TabResultTask(this, result));
            }
        });
    }
}
