/*
 * Sends messages to the Android log with a "melsadex#" tag prefix, dropping any message below a
 * single static threshold. Each method compares the threshold's numeric value with its own level's
 * value and logs only when the threshold is lower or equal.
 */
package tv.melsadex.sdk.publisher;

import android.util.Log;

public class MelsadexLog {
    /**
     * Starting at error, only error and errorWithThrowable write anything; at none (6) nothing
     * does, since no method checks a level that high.
     */
    private static LogLevel level = LogLevel.error;

    /**
     * A null tag still yields the bare "melsadex#" prefix.
     */
    private static String prefixTag(String tag) {
        return tag != null ? "melsadex#" + tag : "melsadex#";
    }

    public static void verbose(String tag, String msg) {
        // Example: with the threshold at debug (2), verbose (1) fails 2 <= 1 and is dropped, while
        // info (3) passes 2 <= 3.
        if (level.getValue() <= LogLevel.verbose.getValue()) {
            Log.v(prefixTag(tag), msg);
        }
    }

    /**
     * This is gated like error(tag, msg) and logs the same way with the throwable attached.
     */
    public static void errorWithThrowable(String tag, String msg, Throwable tr) {
        if (level.getValue() <= LogLevel.error.getValue()) {
            Log.e(prefixTag(tag), msg, tr);
        }
    }

    public static void debug(String tag, String msg) {
        if (level.getValue() <= LogLevel.debug.getValue()) {
            Log.d(prefixTag(tag), msg);
        }
    }

    public static void info(String tag, String msg) {
        if (level.getValue() <= LogLevel.info.getValue()) {
            Log.i(prefixTag(tag), msg);
        }
    }

    public static void warning(String tag, String msg) {
        if (level.getValue() <= LogLevel.warning.getValue()) {
            Log.w(prefixTag(tag), msg);
        }
    }

    public static void error(String tag, String msg) {
        if (level.getValue() <= LogLevel.error.getValue()) {
            Log.e(prefixTag(tag), msg);
        }
    }

    public enum LogLevel {
        verbose(1),
        debug(2),
        info(3),
        warning(4),
        error(5),
        none(6);
        private int value;

        LogLevel(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
