package com.jalrorix.tools;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.integration.okhttp3.OkHttpStreamFetcher;
import com.jalrorix.util.ServerConfig;

import java.io.InputStream;

import okhttp3.Call;

/**
 * Model loader that fetches URLs as streams through OkHttp.
 */
public class OkHttpStreamLoader implements ModelLoader<GlideUrl, InputStream> {
    private final Call.Factory callFactory;

    public OkHttpStreamLoader(Call.Factory callFactory) {
        this.callFactory = callFactory;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height,
                                Options options) {
        return new LoadData<>(model, new OkHttpStreamFetcher(callFactory, model));
    }

    @Override
    public boolean handles(GlideUrl model) {
        // Accepts every GlideUrl model, so this loader is never skipped for one.
        return true;
    }

    /**
     * The default factory for {@link OkHttpStreamLoader}s.
     */
    public static class OkHttpLoaderFactory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Shared by all factories built with the no-argument constructor. It is created lazily
         * from ServerConfig.ApiClient, and volatile makes the double-checked lock safe.
         */
        private static volatile Call.Factory client;
        private Call.Factory callFactory;

        private static Call.Factory getClient() {
            if (client == null) {
                synchronized (OkHttpLoaderFactory.class) {
                    if (client == null) {
                        client = ServerConfig.ApiClient.getHttpClient();
                    }
                }
            }
            return client;
        }

        /**
         * Constructor for a new Factory that runs requests using a static singleton client.
         */
        public OkHttpLoaderFactory() {
            this(getClient());
        }

        /**
         * Constructor for a new Factory that runs requests using given client.
         */
        public OkHttpLoaderFactory(Call.Factory client) {
            // A client passed here is used instead of the shared one.
            this.callFactory = client;
        }

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new OkHttpStreamLoader(callFactory);
        }

        @Override
        public void teardown() {
            // Do nothing
        }
    }
}
