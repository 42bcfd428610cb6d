package app.dynamic.screen.tab;

import app.dynamic.data.api.ScreenClient;

import live.coconut.react567.main.TangramFragment;

/** Shows a loaded screen in its tab and stops the refresh spinner; run on the main thread. */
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
