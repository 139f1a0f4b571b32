/*
 * Writes debug and warning lines under one tag. The pattern is formatted before logging, so a bad
 * pattern throws instead of being logged.
 */
package debug.log;

import android.util.Log;

/**
 * Debug log of the sybefen libraries. Each message is a String.format pattern with its arguments,
 * written to the Android log.
 */
public final class Logger
{
    private static final String TAG = "Sybefen";

    public static void log(String format, Object... args)
    {
        Log.d(TAG, String.format(format, args));
    }

    public static void warn(String format, Object... args)
    {
        Log.w(TAG, String.format(format, args));
    }
}
