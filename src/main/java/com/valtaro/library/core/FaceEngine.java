package com.valtaro.library.core;

import android.content.Context;

import com.valtaro.library.R;
import com.megvii.facepp.sdk.Facepp;

public class FaceEngine {
    private boolean initialized = false;
    private Facepp engine;

    public static FaceEngine getInstance() {
        return Holder.instance;
    }
    
    /**
     * The JVM initialises the holder class on the first getInstance call, which creates the single
     * instance lazily and exactly once.
     */
    private static class Holder {
        private static volatile FaceEngine instance;
        static {
            instance = new FaceEngine();
        }
    }

    public boolean init(Context context) {
        if (initialized) {
            return true;
        }
        // The returned value is compared with the current time in milliseconds. If it is earlier,
        // init fails and no engine is created.
        long expire = Facepp.b(context, ResourceReader.readRawResource(context, R.raw.megviifacepp_0_4_7_model));
        if (expire < System.currentTimeMillis()) {
            return false;
        }
        engine = new Facepp();
        engine.a(context, ResourceReader.readRawResource(context, R.raw.megviifacepp_0_4_7_model));
        initialized = true;
        return true;
    }

    public void setFaceRotation(int rotation) {
        if (engine == null) return;
        Facepp.b config = engine.a();
        // Writes the config only when the value changes, so per-frame calls with the same rotation
        // do no work.
        if (config.b != rotation) {
            config.b = rotation;
            engine.a(config);
        }
    }

    /**
     * Requires a successful init; with no engine, the first line throws.
     */
    public void configureSize(int width, int height) {
        Facepp.b config = engine.a();
        config.c = 100;
        config.a = 200;
        config.e = 0;
        config.f = 0;
        config.g = width;
        config.h = height;
        config.d = 2;
        engine.a(config);
    }

    public boolean isReady() {
        return initialized && engine != null;
    }

    public Facepp getEngine() {
        return engine;
    }
}
