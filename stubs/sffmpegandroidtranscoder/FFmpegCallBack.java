// Stand-in for the callback of the FFmpeg transcoder library (sffmpegandroidtranscoder, not served by any registry).
package sffmpegandroidtranscoder;

public interface FFmpegCallBack {
    void onProgress(int timeMs);

    void onFailure();

    void onSucceess();
}
