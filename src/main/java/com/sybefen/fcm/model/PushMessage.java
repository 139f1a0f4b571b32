/*
 * Reads the string data map of a Firebase message into typed values. The numbers and target list
 * are parsed once in the constructor, and any parse failure is noted. Text and flag keys are read
 * from the map each time they are asked for. The notification text exists only when a title or
 * body key is present.
 */
package com.sybefen.fcm.model;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;
import java.util.Map;

/**
 * A push message, read from the data map of a RemoteMessage. Every value is a string:
 * <ul>
 * <li>id: the push id, a number (required)</li>
 * <li>package: the package that the push promotes (required)</li>
 * <li>url: the address opened when the notification is tapped (required)</li>
 * <li>type: the icon type, 0 to 10 (default 0)</li>
 * <li>title, body: the notification; with neither, the push shows none</li>
 * <li>locales: the language codes it is for, comma separated ("en,es"); missing means all</li>
 * <li>min_sdk: the lowest Android SDK level (default 0)</li>
 * <li>min_version: the lowest FCM library version of the apps that may show it (default 0)</li>
 * <li>targets: the application codes, comma separated, of the apps that may show it</li>
 * <li>ignore_targeting: "true" lets every app show it, whatever its code</li>
 * <li>threshold_enabled: "true" shows it again once threshold_hours (default 0) have passed</li>
 * <li>sound, vibration: "true" to sound and to vibrate</li>
 * </ul>
 * A number that does not parse makes the message invalid.
 */
public class PushMessage
{
    private final Map<String, String> data;
    /**
     * Starts true before the constructor body runs, and parse clears it; once false it never turns
     * true again.
     */
    private boolean valid = true;
    private final long id;
    private final int type;
    private final int minSdkVersion;
    private final int minVersion;
    private final int thresholdHours;
    private final int[] targetCodes;
    private final Notification notification;

    public PushMessage(RemoteMessage remoteMessage) {
        data = remoteMessage.getData();
        // A missing or blank id becomes -1, which isValid rejects.
        id = number("id", -1);
        // These casts keep only the low 32 bits, so a value beyond int range becomes another
        // number without marking the message invalid.
        type = (int) number("type", 0);
        minSdkVersion = (int) number("min_sdk", 0);
        minVersion = (int) number("min_version", 0);
        thresholdHours = (int) number("threshold_hours", 0);
        // Example: "3, 1" gives {3, 1}; an empty or missing value gives a zero-length array; an
        // entry such as "x", or an empty one between two commas, becomes 0 and marks the message
        // invalid.
        String[] targets = text("targets").isEmpty() ? new String[0] : text("targets").split(",");
        targetCodes = new int[targets.length];
        for (int i = 0; i < targets.length; i++) {
            targetCodes[i] = (int) parse(targets[i].trim(), 0);
        }
        // With only one of the two keys, the other part is an empty string.
        notification = data.containsKey("title") || data.containsKey("body")
                ? new Notification(text("title"), text("body")) : null;
    }

    private String text(String key) {
        String value = data.get(key);
        return value == null ? "" : value.trim();
    }

    private long number(String key, long missing) {
        // Blank counts as missing and keeps the default without invalidating; text that does not
        // parse also yields the default but invalidates, e.g. min_sdk "21a".
        return text(key).isEmpty() ? missing : parse(text(key), missing);
    }

    private long parse(String number, long invalid) {
        try {
            return Long.parseLong(number);
        } catch (NumberFormatException e) {
            valid = false;
            return invalid;
        }
    }

    public boolean isValid() {
        // Every check must pass: no parse failure, a non-negative id, and a package and url that
        // are non-blank after trimming.
        return valid && id >= 0 && !getPackageName().isEmpty() && !getUrl().isEmpty();
    }

    public boolean isForCurrentLocale() {
        if (text("locales").isEmpty()) {
            return true;
        }
        String language = Locale.getDefault().getLanguage();
        // Entries are trimmed and compared case-insensitively to the device language code, so "xx,
        // EN" matches an English device.
        for (String locale : text("locales").split(",")) {
            if (locale.trim().equalsIgnoreCase(language)) {
                return true;
            }
        }
        return false;
    }

    public long getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return text("url");
    }

    public String getPackageName() {
        return text("package");
    }

    public int getMinSdkVersion() {
        return minSdkVersion;
    }

    public int getMinVersion() {
        return minVersion;
    }

    public int[] getTargetCodes() {
        // Returns the array itself, so a change made by the caller shows in later calls.
        return targetCodes;
    }

    public boolean isIgnoreTargeting() {
        // Boolean.parseBoolean gives true only for "true" in any case; a missing key or any other
        // text is false, and the same holds for the other flags.
        return Boolean.parseBoolean(text("ignore_targeting"));
    }

    public boolean isThresholdEnabled() {
        return Boolean.parseBoolean(text("threshold_enabled"));
    }

    public int getThresholdHours() {
        return thresholdHours;
    }

    public boolean isSoundEnabled() {
        return Boolean.parseBoolean(text("sound"));
    }

    public boolean isVibrationEnabled() {
        return Boolean.parseBoolean(text("vibration"));
    }

    public Notification getNotification() {
        return notification;
    }

    /**
     * The text of the notification that a push shows.
     */
    public static class Notification
    {
        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
