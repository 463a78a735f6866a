/*
 * Static helpers that write to the Android log under one tag, appending the LogFields text after a
 * space. The overloads that take a Throwable pass it on, so its stack trace is logged too. trace
 * logs at verbose level, debug at debug, info at info, warn and warning at warn, and error and
 * severe at error.
 */
package logging;

import android.util.Log;

public final class Logger {
    public static final String TAG = "PushMessaging";

    public static void trace(String message, LogFields fields) {
        Log.v(TAG, message + " " + fields);
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void info(String message, LogFields fields) {
        Log.i(TAG, message + " " + fields);
    }

    public static void warn(String message, LogFields fields) {
        Log.w(TAG, message + " " + fields);
    }

    public static void warning(String message) {
        Log.w(TAG, message);
    }

    public static void warning(Throwable error, String format, Object... args) {
        // Uses String.format, so args must match the format's placeholders.
        Log.w(TAG, String.format(format, args), error);
    }

    public static void warning(Throwable error, String message, LogFields fields) {
        Log.w(TAG, message + " " + fields, error);
    }

    public static void error(String message, LogFields fields) {
        Log.e(TAG, message + " " + fields);
    }

    public static void severe(Throwable error, String message, LogFields fields) {
        Log.e(TAG, message + " " + fields, error);
    }
}
