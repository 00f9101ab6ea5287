/*
 * Value object for one face check, holding a status code and the wall-clock milliseconds at which
 * it was created.
 */
package com.valtaro.library.core;

public class DetectResult {
    public int status;
    public long timeStamp = System.currentTimeMillis();

    public DetectResult(int status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "YmEvent{status="+status+", timeStamp="+timeStamp+"}";
    }
}
