/*
 * On each token refresh, reads the current FCM token, subscribes to a topic named after this app's
 * package name, and saves the token in FcmPreferences under the library's shared preferences.
 */
package com.sybefen.fcm.services;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sybefen.fcm.storage.FcmPreferences;

import debug.log.Logger;

/**
 * A service listening the token refresh event from the FCM service.
 */
public class FirebaseTokenService extends FirebaseInstanceIdService
{
    @Override
    public void onTokenRefresh() {
        String fcmToken = FirebaseInstanceId.getInstance().getToken();
        Logger.log("onTokenRefresh");
        FirebaseMessaging.getInstance().subscribeToTopic(getPackageName());
        FcmPreferences.getInstance(this).setToken(fcmToken);
    }
}
