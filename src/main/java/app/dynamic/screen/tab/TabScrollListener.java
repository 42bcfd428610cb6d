/*
 * ScreenScrollListener for a tab, driving the fragment's engine.
 */
package app.dynamic.screen.tab;

import app.dynamic.screen.ScreenScrollListener;

import live.coconut.react567.main.TangramFragment;

public class TabScrollListener extends ScreenScrollListener {
    public TabScrollListener(TangramFragment fragment) {
        super(fragment.engine);
    }
}
