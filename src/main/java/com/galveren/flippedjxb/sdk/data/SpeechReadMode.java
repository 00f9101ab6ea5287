package com.galveren.flippedjxb.sdk.data;

/**
 * Reading aloud: the modes kept in SpeechConfig (value()) and the events a page reports while reading (a translation
 * to show, turn the page, an error, the end).
 */
public enum SpeechReadMode {
    UNNORMAL(0), REPEAT(1), SINGLE(2), SERIALREAD(3), TRANSLATE(4), FLIPP(5), ERROR(6), DISMISS(7);

    private final int value;

    SpeechReadMode(int value) {
        this.value = value;
    }

    public int value() {
        return value;
    }
}
