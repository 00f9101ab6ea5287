/*
 * Keeps one Facepp detector for the whole process. init first reads the bundled raw model to check
 * its API expiration time, and only then creates and initialises the engine. After that, the
 * configuration setters and getEngine can be used. Every caller shares the initialized flag and
 * the engine field through getInstance. So init must succeed before configureSize is called, and
 * setFaceRotation quietly does nothing until it does.
 */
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
        // The model is read twice, once for the expiry check and once for init. An expired result
        // returns false and leaves initialized unset, so each later call checks again.
        long expire = Facepp.getApiExpirationMillis(context, ResourceReader.readRawResource(context, R.raw.megviifacepp_0_4_7_model));
        if (expire < System.currentTimeMillis()) {
            return false;
        }
        engine = new Facepp();
        engine.init(context, ResourceReader.readRawResource(context, R.raw.megviifacepp_0_4_7_model));
        initialized = true;
        return true;
    }

    public void setFaceRotation(int rotation) {
        if (engine == null) return;
        Facepp.FaceppConfig config = engine.getFaceppConfig();
        if (config.rotation != rotation) {
            config.rotation = rotation;
            engine.setFaceppConfig(config);
        }
    }

    public void configureSize(int width, int height) {
        Facepp.FaceppConfig config = engine.getFaceppConfig();
        config.interval = 100;
        config.minFaceSize = 200;
        config.roi_left = 0;
        config.roi_top = 0;
        config.roi_right = width;
        config.roi_bottom = height;
        config.detectionMode = 2;
        engine.setFaceppConfig(config);
    }

    public boolean isReady() {
        return initialized && engine != null;
    }

    public Facepp getEngine() {
        return engine;
    }
}
