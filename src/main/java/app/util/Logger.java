package app.util;

import android.util.Log;

/**
 * The app's log: static debug and error lines under one tag, or lines under a tag of the
 * caller's choosing.
 */
public class Logger {
    private static final String TAG = "Mediateka";

    private final String tag;

    private Logger(String tag) {
        this.tag = tag;
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static Logger tag(String tag) {
        return new Logger(tag);
    }

    public void log(String message) {
        Log.i(tag, message);
    }
}
