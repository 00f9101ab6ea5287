// Stand-in for the app's native ffmpeg library (a JNI build that no registry serves): it runs the
// host's own `ffmpeg` program with the same arguments, and fails (returns 1) where there is none.
// The library's AAC encoder libfdk_aac is not in Debian's ffmpeg: its own encoder `aac` takes its place.
package com.jalrorix.ffmpeg;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FfmpegUtil {

    /** Hears how far (ms of the input) the run has come. */
    public interface ProgressCallback {
        void onProgress(int data);
    }

    private static final Pattern TIME = Pattern.compile("time=(\\d+):(\\d+):(\\d+)\\.(\\d+)");
    private ProgressCallback callback;
    private boolean debug;

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    /** Runs ffmpeg; args[0] is the program name. Returns its exit code. */
    public int ffmpegRun(String[] args) {
        try {
            String[] command = args.clone();
            for (int i = 0; i < command.length; i++) {
                if ("libfdk_aac".equals(command[i])) command[i] = "aac";
            }
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = out.readLine()) != null; ) {
                if (debug) System.err.println(line);
                Matcher m = TIME.matcher(line);
                if (m.find() && callback != null) {
                    callback.onProgress(((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 60
                            + Integer.parseInt(m.group(3))) * 1000 + Integer.parseInt(m.group(4)) * 10);
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            return 1;
        }
    }
}
