// Stand-in for iFlytek's error (see SpeechEvaluator): 11401 no audio, 20006 recorder failure, 10132 busy.
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    public SpeechError(int code, String description) {
        super(description);
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorDescription() {
        return getMessage();
    }
}
