/* Stand-in for BitmapUtils of the xUtils-2 fork under the name com.cyvadex.access (no registry serves it): shows a
   picture file in an ImageView, decoded off the main thread. */
package com.cyvadex.access;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

public class ImageLoader {
    private final Handler main = new Handler(Looper.getMainLooper());

    public void display(final ImageView view, final String path) {
        com.iss.access.d.b.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = BitmapFactory.decodeFile(path);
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
