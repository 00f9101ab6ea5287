// Stand-in for the FFmpeg transcoder library (sffmpegandroidtranscoder, not served by any registry): it hands each
// command to the app's own ffmpeg runner, com.jalrorix.ffmpeg.FfmpegCommand, which runs it on the ffmpeg stand-in.
package sffmpegandroidtranscoder;

import com.jalrorix.ffmpeg.FfmpegCallback;
import com.jalrorix.ffmpeg.FfmpegCommand;

public class FFmpegCmd implements FFmpegCmdInterface {
    private final FfmpegCommand command = new FfmpegCommand();

    @Override
    public void transcode(String inFilePath, String outFilePath, int crf, int height, int width, FFmpegCallBack callBack) {
        command.encodeVideo(inFilePath, outFilePath, crf, width, height, wrap(callBack));
    }

    @Override
    public void cutVideo(int startTimeMs, int endTimeMs, String inFilePath, String outFilePath, FFmpegCallBack callBack) {
        command.cutClip(startTimeMs, endTimeMs, inFilePath, outFilePath, wrap(callBack));
    }

    private static FfmpegCallback wrap(final FFmpegCallBack callBack) {
        return new FfmpegCallback() {
            @Override
            public void onProgress(int progress) {
                callBack.onProgress(progress);
            }

            @Override
            public void onSuccess() {
                callBack.onSucceess();
            }

            @Override
            public void onFailure() {
                callBack.onFailure();
            }
        };
    }
}
