// Stand-in for the LAME MP3 encoder wrapper (native library, not served by any registry): only the
// volume callback type that the evaluation screens hand to AbsEvalActivity.initAudioUtil.
package com.uraroji.garage.android.lame;

public class AudioUtil {
    public interface VolumeCallBack {
        void onCurrentVoice(double volume);
    }
}
