// Stand-in for the music player module, which can't be had: the player screen that OPEN_MAIN_PLAYER opens.
package live.coconut.player.playerview;

import android.app.Activity;

public class MusicPlayerViewActivity extends Activity {
}
