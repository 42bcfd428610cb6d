/*
 * Sets up Tangram once at app start, before any screen exists, with TangramImageLoader for images
 * and ImageView as the image view type.
 */
package live.coconut.react567;

import android.app.Application;
import android.widget.ImageView;

import app.dynamic.engine.TangramImageLoader;

import com.tmall.wireless.tangram.TangramBuilder;

public class MusicApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        TangramBuilder.init(this, new TangramImageLoader(), ImageView.class);
    }
}
