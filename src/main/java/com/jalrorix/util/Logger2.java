/*
 * Sends each message to logcat at once and queues a timestamped copy to be appended to a file on
 * one background thread. Every public method is a wrapper that only picks a priority and a tag and
 * calls print, so the levels differ only by the letter written and the logcat priority. The
 * single-thread executor keeps file lines in the order they were logged and keeps file access off
 * the caller's thread. The shared date format is used under a lock, and any failure to write the
 * file is swallowed, so logging never throws from the file side.
 */
package com.jalrorix.util;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's log. Each line goes to logcat and, in order, to today's log file
 * ({@link AppUtils#getLogFile()}), which the settings screen uploads. A call without a tag logs
 * under "jalrorix".
 */
public class Logger2 {

    public static final String TAG = "jalrorix";

    /**
     * One worker thread runs the queued writes one after another, which is what keeps file lines
     * in call order across threads.
     */
    private static final ExecutorService writer = Executors.newSingleThreadExecutor();
    /**
     * SimpleDateFormat is not thread-safe, so it is only used inside synchronized (TIME); the time
     * is in the device's default time zone.
     */
    private static final SimpleDateFormat TIME = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    private static void print(final int priority, final String tag, Object message) {
        // String.valueOf turns a null message into the text "null" instead of failing.
        final String text = String.valueOf(message);
        Log.println(priority, tag, text);
        final String line;
        synchronized (TIME) {
            // Log.VERBOSE is 2 through Log.ERROR 6, so priority - 2 indexes "VDIWE": WARN gives 5
            // - 2 = 3, which is 'W'. The clamp sends ASSERT (7) to 'E' and anything below VERBOSE
            // to 'V'.
            line = TIME.format(new Date()) + " " + "VDIWE".charAt(Math.max(0, Math.min(4, priority - Log.VERBOSE)))
                    + "/" + tag + ": " + text + "\n";
        }
        // Only the finished line is captured, so the time shown is the call time even if the write
        // runs later.
        writer.execute(new Runnable() {
            @Override
            public void run() {
                // The file is asked for when the task runs, not when the line is queued, and it is
                // opened in append mode and closed after each line. A RuntimeException from
                // getLogFile is caught like an IOException.
                try (Writer out = new FileWriter(AppUtils.getLogFile(), true)) {
                    out.write(line);
                } catch (IOException | RuntimeException e) {
                    // the log file is a copy; logcat has the line
                }
            }
        });
    }

    public static void verbose(Object message) {
        print(Log.VERBOSE, TAG, message);
    }

    public static void verbose(String tag, Object message) {
        print(Log.VERBOSE, tag, message);
    }

    /**
     * trace is VERBOSE as well; there is no separate trace level.
     */
    public static void trace(Object message) {
        print(Log.VERBOSE, TAG, message);
    }

    public static void debug(Object message) {
        print(Log.DEBUG, TAG, message);
    }

    public static void debug(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void debugWithTag(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void d(Object message) {
        print(Log.DEBUG, TAG, message);
    }

    public static void d(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void log(Object message) {
        print(Log.DEBUG, TAG, message);
    }

    public static void log(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void logWithTag(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void logTagged(String tag, Object message) {
        print(Log.DEBUG, tag, message);
    }

    public static void info(Object message) {
        print(Log.INFO, TAG, message);
    }

    public static void info(String tag, Object message) {
        print(Log.INFO, tag, message);
    }

    public static void i(Object message) {
        print(Log.INFO, TAG, message);
    }

    public static void i(String tag, Object message) {
        print(Log.INFO, tag, message);
    }

    public static void warn(Object message) {
        print(Log.WARN, TAG, message);
    }

    public static void warn(String tag, Object message) {
        print(Log.WARN, tag, message);
    }

    public static void w(Object message) {
        print(Log.WARN, TAG, message);
    }

    public static void w(String tag, Object message) {
        print(Log.WARN, tag, message);
    }

    public static void error(Object message) {
        print(Log.ERROR, TAG, message);
    }

    public static void error(String tag, Object message) {
        print(Log.ERROR, tag, message);
    }

    public static void e(Object message) {
        print(Log.ERROR, TAG, message);
    }

    public static void e(String tag, Object message) {
        print(Log.ERROR, tag, message);
    }

    /**
     * logError writes at ERROR under the default tag, the same as error(message).
     */
    public static void logError(Object message) {
        print(Log.ERROR, TAG, message);
    }
}
