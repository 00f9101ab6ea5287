/*
 * Bundles the reading-aloud settings into one Serializable object, so the reader can store and
 * load them whole under a single key.
 */
package com.galveren.flippedjxb.sdk.model;

import java.io.Serializable;

/** The reading-aloud settings: the mode (a SpeechReadMode value), speed, repeat count and whether translations show. */
public class SpeechConfig implements Serializable {
    private int mode;
    private int speed;
    /**
     * Times to play a sentence in repeat mode; the reader plays it at least once even when this is
     * 0.
     */
    private int rate;
    private boolean translate;

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getRate() {
        return rate;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public boolean isTranslate() {
        return translate;
    }

    public void setTranslate(boolean translate) {
        this.translate = translate;
    }
}
