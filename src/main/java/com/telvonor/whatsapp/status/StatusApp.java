/*
 * Sets up crash reporting ahead of the base startup and swaps the base FCM setup for a listener
 * that logs push activity. onCreate starts Fabric with Crashlytics and plants a Timber tree before
 * calling super.onCreate, so the Timber calls the base class makes during its init steps already
 * reach Crashlytics. The initFcm override registers a PushRecordStore listener instead of calling
 * initialize. That listener reports each received message and each shown notification as an
 * Answers custom event carrying the collapse key, the system language and the SDK level.
 */
package com.telvonor.whatsapp.status;

import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.firebase.iid.FirebaseInstanceId;
import com.sybefen.fcm.FcmManager;
import com.sybefen.fcm.listener.PushRecordStore;

import io.fabric.sdk.android.Fabric;
import timber.log.Timber;

public class StatusApp extends SybefenApplication {

    @Override
    protected void initFcm() {
        Timber.i("Override initialization : FCM");

        FcmManager.getInstance(this).setListener(new PushRecordStore() {

            private void logFcmEvent(String name, String id) {
                String locale;

                // From API 24 the first entry of the locale list is used, and earlier levels read
                // the single locale field; only the language code is kept, such as "en".
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
                } else {
                    locale = Resources.getSystem().getConfiguration().locale.getLanguage();
                }

                Answers.getInstance().logCustom(new CustomEvent(name)
                        .putCustomAttribute("Collapse-Key", id)
                        .putCustomAttribute("Locale", locale)
                        .putCustomAttribute("SDK Version", String.valueOf(Build.VERSION.SDK_INT)));
            }

            @Override
            public void onMessageReceived(String collapseKey) {
                logFcmEvent("FCM Message Received", collapseKey);
            }

            @Override
            public void onNotificationShown(String collapseKey) {
                logFcmEvent("FCM Notification Shown", collapseKey);
            }
        });
    }

    @Override
    public void onCreate() {
        // Fabric has to start before the tree is built, because the tree's constructor calls
        // Crashlytics.
        Fabric.with(this, new Crashlytics());
        Timber.plant(new CrashlyticsTree());

        super.onCreate();
    }

    private static class CrashlyticsTree extends Timber.Tree {

        CrashlyticsTree() {
            // The Firebase instance id becomes the Crashlytics user identifier, set once when the
            // tree is constructed.
            Crashlytics.setUserIdentifier(FirebaseInstanceId.getInstance().getId());
        }

        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            // Log.DEBUG is 3, so debug, info, warn, error and assert messages are forwarded and
            // only verbose (2) is dropped.
            if (priority >= Log.DEBUG) {
                Crashlytics.log("[" + tag + "] : " + message);

                if (t != null) {
                    Crashlytics.logException(t);
                }
            }
        }
    }
}
