/*
 * Runs after a tab's screen response: hands its data, null included, to the fragment's controller
 * and stops the spinner.
 */
package app.dynamic.screen.tab;

import app.dynamic.data.api.ScreenClient;

import live.coconut.react567.main.TangramFragment;

public class TabResultTask implements Runnable {
    private final TangramFragment fragment;
    private final ScreenClient.Result result;

    public TabResultTask(TangramFragment fragment, ScreenClient.Result result) {
        this.fragment = fragment;
        this.result = result;
    }

    @Override
    public void run() {
        fragment.controller.loadData(result.data);
        fragment.refreshLayout.setRefreshing(false);
    }
}
