// Stand-in for iFlytek's engine-initialisation callback (see SpeechEvaluator); code 0 means ready.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
