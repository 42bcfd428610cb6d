/*
 * ScreenEventProcessor for a tab; the fragment itself serves as the ActionHandler.
 */
package app.dynamic.screen.tab;

import app.dynamic.screen.ScreenEventProcessor;

import live.coconut.react567.main.TangramFragment;

public class TabEventProcessor extends ScreenEventProcessor {
    public TabEventProcessor(TangramFragment fragment) {
        super(fragment);
    }
}
