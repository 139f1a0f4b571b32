/*
 * End-to-end tests of the push path under Robolectric. A message goes to the service the manifest
 * registers, which decides whether to post a notification, records the collapse key in
 * FcmPreferences and logs Answers events. Other tests cover the token service and the store
 * migration in FcmManager.initialize. By default msg builds a message that shows; install adds
 * packages to the shadow package manager.
 */
package com.sybefen.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;
import com.sybefen.fcm.services.FirebaseMessageService;
import com.sybefen.fcm.services.FirebaseTokenService;
import com.sybefen.fcm.storage.FcmPreferences;
import com.telvonor.whatsapp.status.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.whatsapp.statuses.R;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

/** Push messages, token refresh and FCM init. */
public class FcmTest extends AppTest {

    private static final String URL = "https://promo.example/game";
    private Application app;
    private FcmPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = FcmPreferences.getInstance(app);
    }

    /** A valid message for this locale and code 1 whose package is not installed; pairs change it. */
    private static Map<String, String> msg(String... changes) {
        Map<String, String> data = new HashMap<>();
        data.put("id", "7");
        data.put("package", "com.promo.game");
        data.put("url", URL);
        data.put("title", "New game");
        data.put("body", "Try it");
        // "xx" matches no language, so the device language alone makes the default message local.
        data.put("locales", "xx," + Locale.getDefault().getLanguage());
        // Tests that change the targets to 2 rely on this app's code not being 2.
        data.put("targets", "1");
        for (int i = 0; i < changes.length; i += 2) {
            data.put(changes[i], changes[i + 1]);
        }
        return data;
    }

    /** The service that Firebase delivers the action to, as the package manager finds it. */
    private String serviceFor(String action) {
        // Resolves the service the manifest declares for the action in this package, so a wrong
        // registration fails the test.
        return app.getPackageManager().resolveService(
                new Intent(action).setPackage(app.getPackageName()), 0).serviceInfo.name;
    }

    private List<Notification> receive(String key, Map<String, String> data) {
        assertEquals(FirebaseMessageService.class.getName(), serviceFor("com.google.firebase.MESSAGING_EVENT"));
        // Each call uses a new service instance; the returned list holds every notification posted
        // so far, not only this call's.
        Robolectric.buildService(FirebaseMessageService.class).create().get()
                .onMessageReceived(new RemoteMessage(key, data));
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    private static List<String> answers() {
        // Messages under the Answers log tag, in the order they were logged.
        return ShadowLog.getLogsForTag("Answers").stream().map(l -> l.msg).collect(Collectors.toList());
    }

    /**
     * firstInstallTime lets a test make the package older than this app; metaData carries the FCM
     * keys.
     */
    private void install(String packageName, long firstInstallTime, Bundle metaData) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.firstInstallTime = firstInstallTime;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.metaData = metaData;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void aValidMessageShowsItsNotificationIsRecordedAndReachesTheListener() {
        // Type 10 is the top of the documented icon range; its small icon is the mipmap checked
        // below.
        List<Notification> shown = receive("promo-game", msg("type", "10"));

        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("New game", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Try it", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.mipmap.ic_whatsapp, n.getSmallIcon().getResId());
        // Tapping opens the push url with ACTION_VIEW.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals(Uri.parse(URL), tap.getData());
        assertTrue(prefs.contains("promo-game"));
        List<String> events = answers();
        // One event for the receipt, carrying the collapse key, then one for the shown
        // notification.
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("event: FCM Message Received {Collapse-Key=promo-game"));
        assertTrue(events.get(1).startsWith("event: FCM Notification Shown"));
    }

    @Test
    public void anInvalidOrOtherLocaleOrInstalledPackageMessageShowsNothing() {
        // A push whose promoted package is already installed shows nothing.
        install("com.promo.installed", 0, null);

        // An empty id reads as -1 and fails validity.
        assertTrue(receive("invalid", msg("id", "")).isEmpty());
        assertTrue(receive("other-locale", msg("locales", "xx")).isEmpty());
        assertTrue(receive("installed", msg("package", "com.promo.installed")).isEmpty());
        // None of the three is recorded, and each logs only its receipt event, 3 in all.
        assertFalse(prefs.contains("invalid") || prefs.contains("other-locale") || prefs.contains("installed"));
        assertEquals(3, answers().size());
    }

    @Test
    public void aRepeatShowsAgainOnlyPastItsEnabledThresholdHours() {
        long hour = 3600_000L;
        long now = System.currentTimeMillis();
        // Records one push as shown 1 h ago and two as shown 25 h ago.
        prefs.updatePushRecord("recent", now - hour);
        prefs.updatePushRecord("no-threshold", now - 25 * hour);
        prefs.updatePushRecord("old", now - 25 * hour);
        String[] threshold = {"threshold_enabled", "true", "threshold_hours", "24"};

        // 1 h is within the 24 h threshold, so nothing shows and the stored time stays.
        assertTrue(receive("recent", msg(threshold)).isEmpty());
        assertEquals(now - hour, prefs.getLastTime("recent"));
        // 25 h have passed, but threshold_enabled is missing, so the repeat does not show.
        assertTrue(receive("no-threshold", msg("threshold_hours", "24")).isEmpty());
        // 25 h is past 24 with the threshold on, so the push shows and the record's time moves to
        // now.
        assertEquals(1, receive("old", msg(threshold)).size());
        assertTrue(prefs.getLastTime("old") >= now);
    }

    @Test
    public void anOlderInstalledFcmAppShowsItInsteadOfUsButWeKeepTheRecord() {
        // Our first install at 2000 is later than the sister app's 1000, and the sister has the
        // FCM keys, code 1 and version 1, so it is the older candidate.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime = 2000;
        Bundle metaData = new Bundle();
        metaData.putBoolean("sybefen_fcm_enabled", true);
        metaData.putInt("sybefen_fcm_application_code", 1);
        metaData.putInt("sybefen_fcm_version", 1);
        install("tv.sybefen.sister", 1000, metaData);

        assertTrue(receive("promo-game", msg()).isEmpty());
        assertTrue(prefs.contains("promo-game"));
    }

    @Test
    public void aMessageForAnotherCodeShowsOnlyWhenTargetingIsIgnored() {
        // Code 2 does not include this app: nothing shows and nothing is recorded.
        assertTrue(receive("other-code", msg("targets", "2")).isEmpty());
        assertFalse(prefs.contains("other-code"));
        // ignore_targeting lets the same code-2 message show.
        assertEquals(1, receive("all-codes", msg("targets", "2", "ignore_targeting", "true")).size());
    }

    @Test
    public void aTokenRefreshStoresTheTokenAndSubscribesThePackageTopic() {
        // Cleared first, so the check below sees only subscriptions made by this refresh.
        FirebaseMessaging.getInstance().topics.clear();

        assertEquals(FirebaseTokenService.class.getName(), serviceFor("com.google.firebase.INSTANCE_ID_EVENT"));
        Robolectric.buildService(FirebaseTokenService.class).create().get().onTokenRefresh();

        assertEquals(FirebaseInstanceId.getInstance().getToken(), prefs.getToken());
        // The topic name is the app's package name.
        assertTrue(FirebaseMessaging.getInstance().topics.contains(app.getPackageName()));
    }

    @Test
    public void initClearsAVersion0StoreOnAnUpdateOnlyAndKeepsItsToken() {
        // Starts from a version-0 store holding a token and one record.
        prefs.setLastVersion(0);
        prefs.setToken("token-1");
        prefs.updatePushRecord("promo-game", 1000);

        FcmManager.getInstance(app).initialize();
        // Before the app's last update time is moved, initialize keeps the record.
        assertTrue(prefs.contains("promo-game"));

        prefs.setLastVersion(0);
        PackageInfo ours = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // A last update one minute after first install marks the app as updated.
        ours.lastUpdateTime = ours.firstInstallTime + 60_000;
        FcmManager.getInstance(app).initialize();

        // Now the records are cleared, the token survives and the stored version becomes
        // VERSION_CODE.
        assertFalse(prefs.contains("promo-game"));
        assertEquals("token-1", prefs.getToken());
        assertEquals(BuildConfig.VERSION_CODE, prefs.getLastVersion());

        prefs.updatePushRecord("promo-game", 1000);
        // With the stored version already current, a later initialize keeps new records.
        FcmManager.getInstance(app).initialize();
        assertTrue(prefs.contains("promo-game"));
    }
}
