/*
 * Runs after a failed screen load: shows the load_error toast and stops the pull-to-refresh
 * spinner.
 */
package app.dynamic.screen;

import android.widget.Toast;

import app.feelthemusic.android.R;

import live.coconut.react567.TangramActivity;

public class ScreenErrorTask implements Runnable {
    private final TangramActivity activity;

    public ScreenErrorTask(TangramActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Toast.makeText(activity, R.string.load_error, Toast.LENGTH_SHORT).show();
        activity.refreshLayout.setRefreshing(false);
    }
}
