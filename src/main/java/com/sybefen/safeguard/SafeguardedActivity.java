/*
 * Base activity that first activates freshly fetched remote config values. It then either hands
 * off to SafeguardManager.redirect and finishes, or runs the subclass's onActivityCreate. onCreate
 * and onDestroy are final, so subclasses work only through the two abstract hooks, and
 * onSafeguardDestroy runs only for instances that were not redirected.
 */
package com.sybefen.safeguard;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import timber.log.Timber;

public abstract class SafeguardedActivity extends AppCompatActivity {

    protected abstract void onActivityCreate(Bundle savedInstanceState);

    protected abstract void onSafeguardDestroy();

    /**
     * Records which branch onCreate took, so that onDestroy calls the subclass hook only when
     * onActivityCreate ran.
     */
    protected boolean isSafeguardEnabled = false;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The last fetch is activated only when it succeeded, and this happens before
        // SafeguardManager is consulted.
        if (com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getInfo().getLastFetchStatus()
                == com.google.firebase.remoteconfig.FirebaseRemoteConfig.LAST_FETCH_STATUS_SUCCESS) {
            com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().activateFetched();
        }

        SafeguardManager safeguardManager = SafeguardManager.getInstance();
        isSafeguardEnabled = safeguardManager.isEnabled();
        if (isSafeguardEnabled) {
            Timber.d("Safeguard is enabled!");
            safeguardManager.redirect();
            // onActivityCreate is never called on this path, so the subclass sets up nothing.
            finish();
        } else {
            Timber.d("Safeguard is not enabled!");
            onActivityCreate(savedInstanceState);
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        if (!isSafeguardEnabled) {
            onSafeguardDestroy();
        }
    }
}
