/*
 * Unit tests of the FCM rules: the push record store, the package checks, target matching, message
 * validity and locale matching. The message and withMetaData helpers build inputs; the tests call
 * each rule directly and check stored or returned values.
 */
package com.sybefen.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.sybefen.fcm.model.PushMessage;
import com.sybefen.fcm.packages.PackageUtils;
import com.sybefen.fcm.packages.TargetFilter;
import com.sybefen.fcm.storage.FcmPreferences;
import com.telvonor.whatsapp.status.AppTest;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The rules the push message rests on. */
public class FcmRulesTest extends AppTest {

    /** A valid message; pairs change it, a null value drops the key. */
    private static PushMessage message(String... changes) {
        Map<String, String> data = new HashMap<>();
        data.put("id", "7");
        data.put("package", "com.promo.game");
        data.put("url", "https://promo.example/game");
        for (int i = 0; i < changes.length; i += 2) {
            data.put(changes[i], changes[i + 1]);
        }
        // Collection.remove drops one entry whose value is null, turning a null pair into a
        // missing key, so pass at most one null per call.
        data.values().remove(null);
        return new PushMessage(new RemoteMessage("promo-game", data));
    }

    private static PackageInfo withMetaData(String... keys) {
        PackageInfo info = new PackageInfo();
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.metaData = new Bundle();
        for (String key : keys) {
            // Every key gets the string "1"; the tests vary only which keys exist.
            info.applicationInfo.metaData.putString(key, "1");
        }
        return info;
    }

    @Test
    public void aPushRecordCountsRepeatsKeepsTheLastTimeAndAMalformedOneReadsAs0() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        FcmPreferences prefs = FcmPreferences.getInstance(app);
        // Reads the preferences file named sp_fcm_library directly to inspect the stored JSON.
        SharedPreferences file = app.getSharedPreferences("sp_fcm_library", Context.MODE_PRIVATE);

        prefs.updatePushRecord("promo-game", 1000);
        prefs.updatePushRecord("promo-game", 2000);
        // Two updates of one key give times 2 and keep the later time, 2000.
        assertEquals(2, new JSONObject(file.getString("promo-game", "")).getInt("times"));
        assertEquals(2000, prefs.getLastTime("promo-game"));

        // A value that is not valid JSON reads as last time 0 instead of throwing.
        file.edit().putString("broken", "{last_time").commit();
        assertEquals(0, prefs.getLastTime("broken"));
    }

    @Test
    public void fcmNeedsBothKeysAndAMissingPackageCountsAsInstalledNowAndNeverUpdated() {
        // The enabled and application code keys are both required; either alone fails.
        assertTrue(PackageUtils.isFcmEnabled(withMetaData("sybefen_fcm_enabled", "sybefen_fcm_application_code")));
        assertFalse(PackageUtils.isFcmEnabled(withMetaData("sybefen_fcm_enabled")));
        assertFalse(PackageUtils.isFcmEnabled(withMetaData("sybefen_fcm_application_code")));

        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        long before = System.currentTimeMillis();
        // For a package that is not installed, the first install time falls back to the current
        // time, checked by bracketing the call, and the last update time to -1.
        long firstInstall = PackageUtils.getFirstInstallTime(pm, "com.not.installed");
        assertTrue(firstInstall >= before && firstInstall <= System.currentTimeMillis());
        assertEquals(-1, PackageUtils.getLastUpdateTime(pm, "com.not.installed"));
    }

    @Test
    public void anAppIsTargetedOnlyWhenItsCodeIsAmongTheTargets() {
        assertTrue(TargetFilter.isTargeted(new int[] {3, 1}, 1));
        assertFalse(TargetFilter.isTargeted(new int[] {3, 2}, 1));
        // Null targets match no code.
        assertFalse(TargetFilter.isTargeted(null, 1));
    }

    @Test
    public void aMessageNeedsIdUrlAndPackageAndNumbersThatParse() {
        assertTrue(message().isValid());
        assertFalse(message("id", null).isValid());
        assertFalse(message("url", null).isValid());
        assertFalse(message("package", null).isValid());
        // A min_sdk of "21a" fails to parse, which alone invalidates a message that has every
        // required key.
        assertFalse(message("min_sdk", "21a").isValid());
    }

    @Test
    public void aMessageIsForThisLocaleWhenItsListHasTheLanguageOrThereIsNoList() {
        // The space after the comma is trimmed, so the device language matches as the second
        // entry.
        assertTrue(message("locales", "xx, " + Locale.getDefault().getLanguage()).isForCurrentLocale());
        assertFalse(message("locales", "xx,yy").isForCurrentLocale());
        assertTrue(message().isForCurrentLocale());
    }
}
