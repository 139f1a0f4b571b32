// Stand-in for Answers analytics (a cloud service): each event is written to the device log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final String TAG = "Answers";

    private static Answers instance;

    public static synchronized Answers getInstance() {
        if (instance == null) {
            instance = new Answers();
        }
        return instance;
    }

    public void logCustom(CustomEvent event) {
        Log.i(TAG, "event: " + event);
    }

    public void logShare(ShareEvent event) {
        Log.i(TAG, "event: " + event);
    }
}
