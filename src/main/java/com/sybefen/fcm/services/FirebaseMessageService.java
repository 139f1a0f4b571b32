/*
 * Decides whether this app should display a promotional notification for each received FCM
 * message. onMessageReceived first reports the collapse key to pushStore, then handleMessage
 * parses a PushMessage and requires it to be valid, within the device SDK, meant for the current
 * locale, and promoting a package that is not yet installed. getCandidateApps scans installed
 * packages for the library metadata, keeps those that are enabled, recent enough and targeted, and
 * orders them by first install time. Only when the earliest-installed candidate is this package
 * does showNotification build and post the notification. Repeats of a collapse key are suppressed
 * through records in FcmPreferences unless the message's hour threshold has passed.
 */
package com.sybefen.fcm.services;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sybefen.fcm.FcmManager;
import com.sybefen.fcm.FcmResources;
import com.sybefen.fcm.listener.PushRecordStore;
import com.sybefen.fcm.model.AppCandidate;
import com.sybefen.fcm.model.PushMessage;
import com.sybefen.fcm.packages.PackageUtils;
import com.sybefen.fcm.packages.TargetFilter;
import com.sybefen.fcm.storage.FcmPreferences;

import debug.log.Logger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A service listening the cloud messages from the FCM service.
 */
public class FirebaseMessageService extends FirebaseMessagingService
{
    /**
     * Set in onCreate; onMessageReceived and showNotification both use it, so they rely on
     * onCreate having run first.
     */
    private PushRecordStore pushStore;

    /**
     * Get a list with all installed FCM apps, ordered by first install time.
     * @param minVersion the minimum fcm version
     * @return a list with all installed FCM apps
     */
    private List<AppCandidate> getInstalledFcmApps(int minVersion) {
        // GET_META_DATA is needed so that applicationInfo.metaData is filled in for the key checks
        // below.
        List<PackageInfo> packages = getPackageManager().getInstalledPackages(PackageManager.GET_META_DATA);
        List<AppCandidate> appCandidates = new ArrayList<>();
        for(PackageInfo packageInfo : packages) {
            Bundle metaData = packageInfo.applicationInfo.metaData;
            // isFcmEnabled only checks that the keys exist, which is why the enabled value itself
            // is read and tested again below.
            if(PackageUtils.isFcmEnabled(packageInfo)) {
                // A package without a version key reads as 0, so it passes only when minVersion is
                // 0 or lower.
                int currentVersion = metaData.getInt("sybefen_fcm_version");
                boolean enabled = metaData.getBoolean("sybefen_fcm_enabled");
                if(enabled && currentVersion >= minVersion) {
                    String packageName = packageInfo.packageName;
                    int packageAppCode = metaData.getInt("sybefen_fcm_application_code");
                    appCandidates.add(new AppCandidate(packageName, packageAppCode));
                }
            }
        }
        // Oldest install comes first. The comparator queries the package manager on every
        // comparison, and Collections.sort is stable, so equal install times keep the order of
        // getInstalledPackages.
        Collections.sort(appCandidates, new InstallTimeComparator(getPackageManager()));
        return appCandidates;
    }

    /**
     * From all app candidates, retrieves the ones that match with the push targeting configuration.
     * @param ignoreTargeting true if the target filter is ignored.
     * @param filterTargets the filter targets (application codes)
     * @param minVersion the minimum fcm version
     * @return the filtered installed package candidates
     */
    private ArrayList<AppCandidate> getCandidateApps(boolean ignoreTargeting, int[] filterTargets, int minVersion) {

        // Uses the minimum version to filter installed apps.
        List<AppCandidate> installedApps = getInstalledFcmApps(minVersion);
        ArrayList<AppCandidate> appCandidates = new ArrayList<>();

        // Checks if the application is target for the current filter.
        for (AppCandidate appCandidate : installedApps) {
            // When ignoreTargeting is true, filterTargets is never consulted and every installed
            // candidate is kept.
            if (ignoreTargeting || TargetFilter.isTargeted(filterTargets, appCandidate.getAppCode())) {
                appCandidates.add(appCandidate);
            }
        }
        return appCandidates;
    }

    /**
     * Shows the notification of the push message, if the message has one.
     * @param message the push message
     */
    private void showNotification(PushMessage message) {

        // A message with no notification part posts nothing, and pushStore is not told about it.
        if(message.getNotification() != null) {

            Context context = this;
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
            notificationBuilder
                    .setSmallIcon(getIconForType(message.getType()))
                    .setContentTitle(message.getNotification().getTitle())
                    .setContentText(message.getNotification().getBody())
                    .setAutoCancel(true)
                    .setDefaults(NotificationCompat.DEFAULT_LIGHTS)
                    .setSound(null)
                    .setVibrate(null)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .setBigContentTitle(message.getNotification().getTitle())
                            .bigText(message.getNotification().getBody()))
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT);

            // Enables sound and vibration between 10 and 23 hours.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // HOUR_OF_DAY runs from 0 to 23 in the device time zone, so 22:59 allows sound and
            // vibration but 23:00 does not. Outside the window, the earlier setSound(null) and
            // setVibrate(null) keep the notification silent.
            boolean canVibrate = (10 <= hour && hour < 23);
            if(canVibrate) {
                if(message.isSoundEnabled()) {
                    notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                }
                if(message.isVibrationEnabled()) {
                    // The pattern waits 0 ms, vibrates 400 ms, pauses 200 ms, then vibrates 400
                    // ms.
                    notificationBuilder.setVibrate(new long[] {0, 400, 200, 400});
                }
            }

            // Opens the push url when the notification is tapped.
            Uri url = Uri.parse(message.getUrl());
            Intent action = new Intent(Intent.ACTION_VIEW, url);
            // Tapping starts whichever activity handles ACTION_VIEW for the URL, and setAutoCancel
            // then dismisses the notification.
            PendingIntent pendingItem = PendingIntent.getActivity(context, 0, action, 0);
            notificationBuilder.setContentIntent(pendingItem);

            // To show the notification.
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // The message id, narrowed to int, is the notification id, so posting again with the
            // same id replaces the shown notification.
            manager.notify((int) message.getId(), notificationBuilder.build());

            // The key is built from the message id; for example, id 42 gives "push_42".
            pushStore.onNotificationShown("push_"+message.getId());
        }
    }

    /**
     * Checks whether the threshold time between the current time and the provided time is reached.
     * @param time the time to check for
     * @param threshold the threshold hours limit
     * @return true if the threshold limit is exceeded
     */
    private boolean isThresholdExceeded(long time, int threshold) {
        // toHours truncates, so 47 h 59 min counts as 47 and a threshold of 48 is not yet reached.
        // When lastTime is 0 (no record), the elapsed time is very large and the threshold counts
        // as exceeded.
        return TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - time) >= threshold;
    }

    /**
     * To get the image resource id for the provided push type id
     * @param type the push type id
     * @return the image resource id.
     */
    private int getIconForType(int type) {

        // Any type outside 0 to 10, including negative values, falls back to the assistant icon,
        // the same as type 0.
        int imageId = 0;
        switch(type) {
            case 0: imageId = FcmResources.FcmIcons.ic_fcm_assistant; break;
            case 1: imageId = FcmResources.FcmIcons.ic_fcm_bubble; break;
            case 2: imageId = FcmResources.FcmIcons.ic_fcm_download; break;
            case 3: imageId = FcmResources.FcmIcons.ic_fcm_hot; break;
            case 4: imageId = FcmResources.FcmIcons.ic_fcm_loyalty; break;
            case 5: imageId = FcmResources.FcmIcons.ic_fcm_videogame; break;
            case 6: imageId = FcmResources.SocialIcons.ic_facebook; break;
            case 7: imageId = FcmResources.SocialIcons.ic_instagram; break;
            case 8: imageId = FcmResources.SocialIcons.ic_line; break;
            case 9: imageId = FcmResources.SocialIcons.ic_twitter; break;
            case 10: imageId = FcmResources.SocialIcons.ic_whatsapp; break;
            default: imageId = FcmResources.FcmIcons.ic_fcm_assistant; break;
        }
        return imageId;
    }

    private void handleMessage(RemoteMessage remoteMessage) {
        Logger.log("-> handleMessage");
        Logger.log("DATA: %s", remoteMessage.getData().toString());

        // Parse the remote message into property values
        // referenced by the PushMessage object.
        PushMessage message = new PushMessage(remoteMessage);

        // The checks short-circuit in order, so the package manager lookup for the promoted
        // package runs only after the cheaper message checks pass.
        if(message.isValid() && message.getMinSdkVersion() <= Build.VERSION.SDK_INT && message.isForCurrentLocale() && !PackageUtils.isInstalled(getPackageManager(), message.getPackageName())) {
            Logger.log("The push message should be processed.Exceeds the minimum version, it is for the current locale and the package is not already installed.");
            // Candidates come back already ordered by first install time, oldest first.
            ArrayList<AppCandidate> candidates = getCandidateApps(message.isIgnoreTargeting(), message.getTargetCodes(), message.getMinVersion());
            boolean hasCandidates = candidates.size() > 0;
            if (hasCandidates) {
                Logger.log("There are candidate apps to show the notification");
                for(AppCandidate app : candidates) { Logger.log("\t - %s", app.getPackageName()); }

                FcmPreferences preferences = FcmPreferences.getInstance(this);
                // Deduplication is keyed by the collapse key, not the message id. getLastTime
                // returns 0 when there is no record or the stored JSON cannot be read.
                boolean alreadyReceived = preferences.contains(remoteMessage.getCollapseKey());
                long lastTime = preferences.getLastTime(remoteMessage.getCollapseKey());
                Logger.log("Has been previously received : %b", alreadyReceived);
                if(alreadyReceived) {
                    long timeElapsedHour = TimeUnit.MILLISECONDS.toHours(System.currentTimeMillis() - lastTime);
                    Logger.log("Time elapsed since this push was previously received: %d hours", timeElapsedHour);
                    Logger.log("The push threshold is %d hours; Exceeds the threshold time? : %b", message.getThresholdHours(), timeElapsedHour >= message.getThresholdHours());
                }
                // A message is shown again only when its threshold is enabled and enough hours
                // have passed. For example, with a threshold of 24 and a record from 30 hours ago,
                // 30 >= 24, so it is processed. With the threshold disabled, a repeated collapse
                // key is never processed again.
                if(!alreadyReceived || (message.isThresholdEnabled() && isThresholdExceeded(lastTime, message.getThresholdHours()))) {
                    // Index 0 is the earliest-installed candidate, and only it shows the
                    // notification, compared without regard to case.
                    if(candidates.get(0).getPackageName().equalsIgnoreCase(getPackageName())) {
                        Logger.log("*IMPORTANT* I(%s) am going to show the notification", getPackageName());
                        showNotification(message);
                    }
                    else {
                        Logger.log("The notification should be shown by (%s), not by me.", candidates.get(0).getPackageName());
                    }
                    Logger.log("Saving in preferences the push info.");
                    // The record is written whether or not this package showed the notification,
                    // so the repeat and threshold rules apply to it in both cases.
                    preferences.setLastPushReceivedTime(System.currentTimeMillis());
                    preferences.updatePushRecord(remoteMessage.getCollapseKey(), System.currentTimeMillis());
                }
            }
            else {
                Logger.log("There aren't candidate apps to show the notification");
            }
        }
        else {
            // Each condition is checked again separately so that every reason for rejection is
            // logged, not just the first one that failed.
            if(!message.isValid()) Logger.log("Remote message is not valid");
            if (!message.isForCurrentLocale()) Logger.log("The message is not for this device locale");
            if(message.getMinSdkVersion() > Build.VERSION.SDK_INT) {
                Logger.log("The device sdk version(%d) is lower than the minimum required (%d)", Build.VERSION.SDK_INT, message.getMinSdkVersion());
            }
            if(PackageUtils.isInstalled(getPackageManager(), message.getPackageName())) {
                Logger.log("The promoted package is already installed.");
            }
        }
        Logger.log("<- handleMessage");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // The collapse key is reported before any filtering, so pushStore sees every received
        // message, including those rejected later.
        pushStore.onMessageReceived(remoteMessage.getCollapseKey());
        handleMessage(remoteMessage);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The store comes from the FcmManager singleton that is created for this context.
        pushStore = FcmManager.getInstance(this).getListener();
    }

    /**
     * A comparator to order the packages by the first installed time.
     */
    private static class InstallTimeComparator implements Comparator
    {
        private PackageManager packageManager;

        public InstallTimeComparator(PackageManager packageManager) {
            this.packageManager = packageManager;
        }

        public int compareInstallTimes(AppCandidate op1, AppCandidate op2) {
            long installTime1 = PackageUtils.getFirstInstallTime(packageManager, op1.getPackageName());
            long installTime2 = PackageUtils.getFirstInstallTime(packageManager, op2.getPackageName());
            // Returns only the sign of the long difference, so no narrowing to int takes place. A
            // package that is not installed gets the current time and therefore sorts after
            // installed ones.
            return (installTime1 - installTime2) > 0 ? 1 : (installTime1 - installTime2) < 0 ? -1 : 0;
        }

        @Override
        public int compare(Object o1, Object o2) {
            // The raw Comparator casts both arguments, so any element that is not an AppCandidate
            // throws ClassCastException.
            return compareInstallTimes((AppCandidate) o1, (AppCandidate) o2);
        }

        @Override
        public boolean equals(Object obj) {
            return false;
        }
    }
}
