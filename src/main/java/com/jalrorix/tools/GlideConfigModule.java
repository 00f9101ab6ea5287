package com.jalrorix.tools;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.b.g;

import java.io.InputStream;

public final class GlideConfigModule extends com.bumptech.glide.b.d {
    @Override
    public void a(Context context, com.bumptech.glide.e glide, Registry registry) {
        // Glide now loads g models into an InputStream through OkHttpStreamLoader, using the
        // shared OkHttp client.
        registry.b(g.class, InputStream.class,
                new OkHttpStreamLoader.OkHttpLoaderFactory());
    }
}
