/*
 * Runs after a screen response: hands its data to the controller, then stops the refresh spinner.
 */
package app.dynamic.screen;

import app.dynamic.data.api.ScreenClient;

import live.coconut.react567.TangramActivity;

public class ScreenResultTask implements Runnable {
    private final TangramActivity activity;
    private final ScreenClient.Result result;

    public ScreenResultTask(TangramActivity activity, ScreenClient.Result result) {
        this.activity = activity;
        this.result = result;
    }

    @Override
    public void run() {
        // A failed Result has null data, which loadData takes as a release only.
        activity.controller.loadData(result.data);
        activity.refreshLayout.setRefreshing(false);
    }
}
