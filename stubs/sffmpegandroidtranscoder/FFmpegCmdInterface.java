// Stand-in for the command interface of the FFmpeg transcoder library (sffmpegandroidtranscoder, not served by any
// registry).
package sffmpegandroidtranscoder;

public interface FFmpegCmdInterface {
    void transcode(String inFilePath, String outFilePath, int crf, int height, int width, FFmpegCallBack callBack);

    void cutVideo(int startTimeMs, int endTimeMs, String inFilePath, String outFilePath, FFmpegCallBack callBack);
}
