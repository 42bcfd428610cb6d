package app.dynamic.screen.tab;

import android.widget.Toast;

import app.feelthemusic.android.R;

import live.coconut.react567.main.TangramFragment;

/** Tells that a tab's screen could not be loaded and stops the refresh spinner; run on the main thread. */
public class TabErrorTask implements Runnable {
    private final TangramFragment fragment;

    public TabErrorTask(TangramFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Toast.makeText(fragment.getContext(), R.string.load_error, Toast.LENGTH_SHORT).show();
        fragment.refreshLayout.setRefreshing(false);
    }
}
