// Stand-in for Crashlytics crash reporting (a cloud service): messages, the user id and
// non-fatal exceptions are written to the device log instead of being uploaded.
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    private static String userIdentifier;

    public Crashlytics() {
    }

    public static void log(String message) {
        Log.i(TAG, "log: " + message);
    }

    public static void setUserIdentifier(String id) {
        userIdentifier = id;
        Log.i(TAG, "user identifier: " + id);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception (user " + userIdentifier + ")", throwable);
    }

    @Override
    public String toString() {
        return "Crashlytics";
    }
}
