/* Stand-in for BitmapUtils of the renamed xUtils-2 fork (com.iss.access): display(view, uri) loads an image (a URL or
   a file path) into an ImageView, here through Glide. */
package com.iss.access;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

public class BitmapUtils {
    private final Context context;

    public BitmapUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void display(ImageView view, String uri) {
        if (uri != null && uri.startsWith("/")) Glide.with(context).load(new java.io.File(uri)).into(view);
        else Glide.with(context).load(uri).into(view);
    }
}
