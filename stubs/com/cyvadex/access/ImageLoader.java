/* Stand-in for BitmapUtils of the xUtils-2 fork under the name com.cyvadex.access (no registry serves it): shows a
   picture file in an ImageView, decoded off the main thread. It decodes from a stream, as Glide does: a decode by
   path goes through the file's descriptor, whose native check Robolectric's native graphics may only make on the main
   thread (off it, the JVM aborts). */
package com.cyvadex.access;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageLoader {
    private final Handler main = new Handler(Looper.getMainLooper());

    public void display(final ImageView view, final String path) {
        com.iss.access.HttpUtils.EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap decoded = null;
                try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
                    decoded = BitmapFactory.decodeStream(in);
                } catch (IOException ignored) {
                }
                final Bitmap bitmap = decoded;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        view.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }
}
