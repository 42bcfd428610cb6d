/*
 * Runs after a failed tab load: shows the load_error toast in the fragment's context and stops its
 * refresh spinner.
 */
package app.dynamic.screen.tab;

import android.widget.Toast;

import app.feelthemusic.android.R;

import live.coconut.react567.main.TangramFragment;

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
