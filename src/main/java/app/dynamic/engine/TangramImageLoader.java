/*
 * Serves both Tangram's image setter and VirtualView's image adapter through one load method: each
 * image is fetched and decoded on a fresh thread, and the bitmap or the failure is posted to the
 * main thread.
 */
package app.dynamic.engine;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.tmall.wireless.tangram.util.IInnerImageSetter;
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader;
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase;

import java.io.InputStream;
import java.net.URL;
import java.util.function.Consumer;

/** Loads the images of Tangram and VirtualView views off the main thread. */
public class TangramImageLoader implements IInnerImageSetter, ImageLoader.IImageLoaderAdapter {
    private final Handler main = new Handler(Looper.getMainLooper());

    @Override
    public <IMAGE extends ImageView> void doLoadImageUrl(IMAGE view, String url) {
        // Failures leave the view as it is; only getBitmap reports them.
        load(url, view::setImageBitmap, () -> { });
    }

    @Override
    public void bindImage(String uri, ImageBase imageBase, int reqWidth, int reqHeight) {
        load(uri, imageBase::setBitmap, () -> { });
    }

    @Override
    public void getBitmap(String uri, int reqWidth, int reqHeight, ImageLoader.Listener listener) {
        load(uri, listener::onImageLoadSuccess, listener::onImageLoadFailed);
    }

    private void load(String url, Consumer<Bitmap> done, Runnable failed) {
        new Thread(() -> {
            Bitmap bitmap = null;
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                Log.w("TangramImageLoader", "cannot load " + url, e);
            }
            // A final copy is needed because the lambda below cannot capture bitmap, which is
            // reassigned.
            Bitmap loaded = bitmap;
            // A null decode or any exception picks failed.
            main.post(loaded == null ? failed : () -> done.accept(loaded));
        }).start();
    }
}
