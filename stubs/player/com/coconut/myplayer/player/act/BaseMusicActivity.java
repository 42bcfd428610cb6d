// Stand-in for the music player module, which can't be had: the base activity of the app's screens.
package com.coconut.myplayer.player.act;

import androidx.appcompat.app.AppCompatActivity;

public class BaseMusicActivity extends AppCompatActivity {
}
