/*
 * Builds ffmpeg argument arrays to re-encode, trim, mux or extract PCM, and runs each one on a
 * background task. Each public method stores its callback in the shared listener field and then
 * starts a new FfmpegTask. The task reads that field from the command only when it delivers
 * progress or the result. So a later call on the same instance redirects the callbacks of runs
 * that are still in progress.
 */
package com.jalrorix.ffmpeg;

import android.util.Log;

import com.jalrorix.util.ProgressTask;

import java.util.Arrays;
import java.util.concurrent.Executors;

public class FfmpegCommand {

    /**
     * May be null, in which case progress and results are dropped.
     */
    private FfmpegCallback listener;

    public void encodeVideo(String src, String dest, int outputCrf, int videoWidth, int videoHeight, FfmpegCallback callback) {
        this.listener = callback;
        String padStr;
        // Pad the frame to a 16:9 canvas, either vertically or horizontally
        float scale = videoWidth / (float) videoHeight;
        // A frame wider than 16:9 gets a taller canvas; otherwise it gets a wider one. For
        // example, 1000x1000 has a ratio of 1.0, so the width becomes 1000*16/9, about 1778, with
        // the frame centred.
        if (scale > 16 / 9f) {
            padStr = "pad=iw:iw*9/16:(ow-iw)/2:(oh-ih)/2";
        } else {
            padStr = "pad=ih*16/9:ih:(ow-iw)/2:(oh-ih)/2";
        }
        String[] args = {"ffmpeg",
                "-y",
                "-i", src,
                "-vcodec", "libx264",
                "-acodec", "libfdk_aac",
                "-crf", outputCrf + "",
                "-vf", padStr,
                "-preset", "ultrafast",
                "-f", "mp4",
                "-s", "640x360",
                dest
        };
        // A fresh cached thread pool per call means an encode does not wait behind other tasks.
        new FfmpegTask(this).executeOnExecutor(Executors.newCachedThreadPool(), args);
    }

    public void cutClip(double start, double end, String src, String dest, FfmpegCallback callback) {
        this.listener = callback;
        String[] args = {"ffmpeg",
                "-ss", "" + (start / 1000),
                "-y",
                "-i", src,
                "-vcodec", "copy",
                "-acodec", "copy",
                "-t", "" + ((end - start) / 1000),
                dest
        };
        // Uses execute, not a new thread pool as the other commands do.
        new FfmpegTask(this).execute(args);
    }

    public void muxAudioVideo(String videoPath, String audioPath, String dest, FfmpegCallback callback) {
        this.listener = callback;
        String[] args = {"ffmpeg",
                "-y",
                "-i", videoPath,
                "-i", audioPath,
                "-map", "0:v:0",
                "-map", "1:a:0",
                "-vcodec", "copy",
                "-acodec", "copy",
                "-f", "mp4",
                dest
        };
        new FfmpegTask(this).executeOnExecutor(Executors.newCachedThreadPool(), args);
    }
  public void extractPcm(String src, String dest, int sampleRate, boolean bigEndian, FfmpegCallback callback) {
      this.listener = callback;
      // Outputs raw signed 16-bit mono samples at the given rate, with the byte order set by
      // bigEndian.
      String[] args = {"ffmpeg", "-y", "-i", src, "-f", bigEndian ? "s16be" : "s16le", "-ar", String.valueOf(sampleRate), "-ac", "1", dest};
      new FfmpegTask(this).executeOnExecutor(java.util.concurrent.Executors.newCachedThreadPool(), args);
  }

    private static class FfmpegTask extends ProgressTask<FfmpegCommand, String, Integer> {
        // the task holds its command while ffmpeg runs (its caller keeps none), so the callbacks still reach it
        private final FfmpegCommand command;

        FfmpegTask(FfmpegCommand instance) {
            super(instance);
            command = instance;
        }

        @Override
        protected Integer doInBackground(FfmpegCommand instance, String... params) {
            FfmpegUtil ffmpeg = new FfmpegUtil();
            ffmpeg.setDebug(true);
            ffmpeg.setCallback(new FfmpegUtil.ProgressCallback() {
                @Override
                public void onProgress(int data) {
                    publishProgress(data);
                }
            });
            Log.w("FFmpegCmd", "ffmpeg cmd: " + Arrays.toString(params));
            return ffmpeg.ffmpegRun(params);
        }

        @Override
        protected void onProgressUpdate(FfmpegCommand instance, Integer... progress) {
            if (instance.listener != null) {
                instance.listener.onProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(FfmpegCommand instance, Integer result) {
            // An exit code of 0 counts as success; any other value reports failure.
            if (result == 0) {
                if (instance.listener != null) {
                    instance.listener.onSuccess();
                }
            } else {
                if (instance.listener != null) {
                    instance.listener.onFailure();
                }
            }
        }
    }
}
