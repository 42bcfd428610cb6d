/*
 * Forwards every RecyclerView scroll of a screen to its Tangram engine, whatever the distance.
 */
package app.dynamic.screen;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.tmall.wireless.tangram.TangramEngine;

import live.coconut.react567.TangramActivity;

public class ScreenScrollListener extends RecyclerView.OnScrollListener {
    private final TangramEngine engine;

    public ScreenScrollListener(TangramActivity activity) {
        this(activity.engine);
    }

    /**
     * Protected so that TabScrollListener can pass a fragment's engine instead.
     */
    protected ScreenScrollListener(TangramEngine engine) {
        this.engine = engine;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        engine.onScrolled();
    }
}
