/*
 * A lazily created single instance reads the safeguard switch and target from Firebase Remote
 * Config on every call. It also starts the redirection screen from the application context.
 */
package com.sybefen.safeguard;

import android.content.Context;
import android.content.Intent;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Singleton. The switch and the target app come from remote config and are read each time they
 * are asked for, so values activated just before count.
 */
public class SafeguardManager {

    private static SafeguardManager instance;
    private Context appContext;

    public static SafeguardManager getInstance() {
        if (instance == null) {
            instance = new SafeguardManager();
        }
        return instance;
    }

    /**
     * Must run before redirect, which starts the activity from this stored context; keeping the
     * application context rather than the caller's avoids holding an activity.
     */
    public void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public boolean isEnabled() {
        // A key with neither a default nor a fetched value reads as false in Remote Config.
        return FirebaseRemoteConfig.getInstance().getBoolean("safeguard_enabled");
    }

    public SafeguardInfo getInfo() {
        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        return new SafeguardInfo(remoteConfig.getString("safeguard_package_name"),
                remoteConfig.getString("safeguard_icon_url"));
    }

    /**
     * Opens SafeguardRedirectionActivity in place of the activity that asked.
     */
    public void redirect() {
        // NEW_TASK is needed because the context that starts the activity is not an activity.
        appContext.startActivity(new Intent(appContext, SafeguardRedirectionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
