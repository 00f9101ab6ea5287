package com.jalrorix.tools;

import android.content.Context;

import com.bumptech.glide.Registry;
import com.bumptech.glide.load.model.GlideUrl;

import java.io.InputStream;

@com.bumptech.glide.annotation.GlideModule
public final class GlideConfigModule extends com.bumptech.glide.module.AppGlideModule {
    @Override
    public void registerComponents(Context context, com.bumptech.glide.Glide glide, Registry registry) {
        // Glide now loads GlideUrl models into an InputStream through OkHttpStreamLoader, using the
        // shared OkHttp client.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpStreamLoader.OkHttpLoaderFactory());
    }
}
