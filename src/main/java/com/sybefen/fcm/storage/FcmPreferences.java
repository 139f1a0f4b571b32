package com.sybefen.fcm.storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class FcmPreferences
{
    private SharedPreferences preferences;
    private static FcmPreferences instance;

    private FcmPreferences(Context context) {
        // The file is private to this app, so every app using the library keeps its own token,
        // version and push records.
        preferences = context.getSharedPreferences("sp_fcm_library", Context.MODE_PRIVATE);
    }

    /**
     * Holds the application context so the cached instance never keeps an activity alive. Creation
     * is not synchronized, so all callers should be on one thread.
     */
    public static FcmPreferences getInstance(Context context) {
        if(instance == null) {
            instance = new FcmPreferences(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * To get the last saved version.
     * @return the last saved version.
     */
    public int getLastVersion() {
        // Returns 0 until setLastVersion has been called.
        return preferences.getInt("fcm_last_version", 0);
    }

    /**
     * To get the last time the push message for specified messageId was received.
     * @param messageId the FCM message identifier
     * @return the last time, or 0 if there is no valid record
     */
    public long getLastTime(String messageId) {
        long lastTime = 0;
        try {
            // A missing or malformed record, or one without "last_time", throws JSONException and
            // leaves the result at 0.
            JSONObject pushData = new JSONObject(preferences.getString(messageId, ""));
            lastTime = pushData.getLong("last_time");
        } catch (JSONException e) {
        }
        return lastTime;
    }

    /**
     * To save the last version.
     * @param version the version to save.
     */
    public void setLastVersion(int version) {
        preferences.edit()
                .putInt("fcm_last_version", version)
                .apply();
    }

    /**
     * To save the time when the last FCM push was received.
     * @param time when the last push was received
     */
    public void setLastPushReceivedTime(long time) {
        preferences.edit()
                .putLong("fcm_last_push_received_time", time)
                .apply();
    }

    /**
     * To save or update the push received.
     * @param messageId the FCM message identifier
     * @param time the date when the FCM push was received.
     */
    public void updatePushRecord(String messageId, long time) {
        try {
            JSONObject pushData;
            // The message id itself is the preference key, in the same file as "fcm_token" and
            // "fcm_last_version".
            if(contains(messageId)) {
                pushData = new JSONObject(preferences.getString(messageId, ""));
                // A stored record without "times" throws here, so nothing is written and the old
                // record stays as it was. Example: {"last_time":t,"times":2} becomes
                // {"last_time":now,"times":3}.
                long times = pushData.getLong("times");
                pushData.put("last_time", time);
                pushData.put("times", times + 1);
            }
            else {
                pushData = new JSONObject();
                pushData.put("last_time", time);
                pushData.put("times", 1);
            }
            // apply() writes in the background, but contains() and getLastTime() see the new value
            // at once.
            preferences.edit()
                    .putString(messageId, pushData.toString())
                    .apply();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * To remove all saved values.
     */
    public void clearAll() {
        // This also drops the token and last version, not only the push records.
        preferences.edit()
                .clear()
                .apply();
    }

    /**
     * Checks whether the preferences contains a value for specified messageId.
     * @param messageId the FCM message identifier to check.
     * @return true if contains a value.
     */
    public boolean contains(String messageId) {
        return preferences.contains(messageId);
    }

    /**
     * To get the FCM token of the device.
     * @return the FCM token
     */
    public String getToken() {
        return preferences.getString("fcm_token", "");
    }

    /**
     * To save the FCM token of the device.
     * @param token the FCM token
     */
    public void setToken(String token) {
        preferences.edit()
                .putString("fcm_token", token)
                .apply();
    }
}
