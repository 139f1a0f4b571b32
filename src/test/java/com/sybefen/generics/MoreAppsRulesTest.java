/*
 * Checks MoreAppsManager's rules for getting the app list, against a MockWebServer: when a cached
 * copy is reused, when the fallback URL is tried, what happens offline or when both URLs fail, and
 * how a localized entry is picked. Before each test the server starts and MoreAppsTest.pointAt
 * moves the primary and fallback URL properties to its /primary and /fallback paths, and
 * stopServer puts the old values back. MockWebServer answers in queue order, so the serve and
 * error calls in a test must match the requests that test expects. AppTest drops the manager and
 * cache singletons after each test, so every test starts with new ones.
 */
package com.sybefen.generics;

import static com.sybefen.generics.MoreAppsTest.OTHER;
import static org.junit.Assert.*;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sybefen.generics.a.MoreAppsAdapter;
import com.sybefen.generics.c.MoreAppsCache;
import com.sybefen.generics.model.AppInfoModel;
import com.sybefen.generics.model.LocalizedAppInfo;
import com.sybefen.generics.moreapps.MoreAppsManager;
import com.telvonor.whatsapp.status.AppTest;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class MoreAppsRulesTest extends AppTest {
    final MockWebServer server = new MockWebServer();
    /**
     * Two entries, OTHER first and the app's own package second, with a thumbnail URL that does
     * not point at the mock server.
     */
    final String list = MoreAppsTest.json("http://localhost:9/icon.png");
    MoreAppsManager manager;
    MoreAppsCache cache;
    String[] oldUrls;

    @Before
    public void startServer() throws Exception {
        server.start();
        // pointAt waits for the preload started with the app to end before it switches the URLs,
        // so that preload never reaches this server and request counts start at zero.
        oldUrls = MoreAppsTest.pointAt(server);
        manager = MoreAppsManager.getInstance(RuntimeEnvironment.getApplication());
        cache = MoreAppsCache.getInstance(RuntimeEnvironment.getApplication());
    }

    @After
    public void stopServer() throws Exception {
        MoreAppsTest.restore(oldUrls);
        server.shutdown();
    }

    /**
     * One successful list response is queued for each request the test expects.
     */
    void serve(int times) {
        for (int i = 0; i < times; i++) server.enqueue(new MockResponse().setBody(list));
    }

    /**
     * Each queued 500 makes one URL attempt fail.
     */
    void error(int times) {
        for (int i = 0; i < times; i++) server.enqueue(new MockResponse().setResponseCode(500));
    }

    /**
     * For example, hoursAgo(25) is 90,000,000 ms before the current clock.
     */
    static long hoursAgo(int hours) {
        return System.currentTimeMillis() - TimeUnit.HOURS.toMillis(hours);
    }

    @Test
    public void aCopyYoungerThan24HoursIsServedUnlessForcedOrOlder() throws Exception {
        // Three bodies are queued for the three fetches below: the first load, the forced call and
        // the call made once the copy is 25 hours old. At 23 hours the cached copy is returned
        // without a request, so the count stays at 1.
        serve(3);
        assertEquals(OTHER, manager.getMoreApps(false).get(0).getPackageName());
        cache.setCachedTime(hoursAgo(23));
        assertEquals(OTHER, manager.getMoreApps(false).get(0).getPackageName());
        assertEquals(1, server.getRequestCount());
        manager.getMoreApps(true);
        assertEquals(2, server.getRequestCount());
        cache.setCachedTime(hoursAgo(25));
        manager.getMoreApps(false);
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void aPrimaryAnswering500OrInvalidJsonFallsBackToTheFallbackUrl() throws Exception {
        // The first forced call gets a 500 from /primary and then the list from /fallback. The
        // second gets truncated JSON from /primary and the list from /fallback. takeRequest then
        // returns the four paths in that order.
        error(1);
        serve(1);
        server.enqueue(new MockResponse().setBody("[{\"packageName\":"));
        serve(1);
        assertEquals(OTHER, manager.getMoreApps(true).get(0).getPackageName());
        assertEquals(OTHER, manager.getMoreApps(true).get(0).getPackageName());
        for (String path : new String[] {"/primary", "/fallback", "/primary", "/fallback"}) {
            assertEquals(path, server.takeRequest().getPath());
        }
    }

    @Test
    public void offlineWithNothingCachedThrows() {
        // With no active network the manager throws before it makes any request, so the server
        // sees nothing.
        MoreAppsTest.offline();
        assertThrows(MoreAppsManager.MoreAppsException.class, () -> manager.getMoreApps(false));
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void bothUrlsFailingWithAnOldCacheServeTheCachedJson() throws Exception {
        // A copy stored 48 hours ago is stale, so the manager tries both URLs. Both answer 500, so
        // the cached JSON is returned and its timestamp stays at the old value.
        cache.setJson(list);
        long old = hoursAgo(48);
        cache.setCachedTime(old);
        error(2);
        assertEquals(OTHER, manager.getMoreApps(false).get(0).getPackageName());
        assertEquals(2, server.getRequestCount());
        assertEquals("the old copy is not stamped as fresh", old, cache.getCachedTime());
    }

    @Test
    public void anEntryWithoutAPackageNameIsListed() throws Exception {
        // Stripping the packageName field from the second entry leaves that entry without one, and
        // getMoreApps(true) still returns both entries.
        server.enqueue(new MockResponse().setBody(list.replace("\"packageName\":\"org.whatsapp.statuses\",", "")));
        assertEquals(2, manager.getMoreApps(true).size());
    }

    /**
     * Builds an AppInfoModel through Gson with one entry per language code, each appName set to
     * the code itself, and returns the name that getLocalizedAppInfo picks for the locale, or
     * null. substring(1) drops the leading comma: "en","pt" becomes {"en":{...},"pt":{...}}. At
     * least one language is needed, or substring(1) throws.
     */
    static String nameFor(Locale locale, String... languages) {
        StringBuilder infos = new StringBuilder();
        for (String l : languages) infos.append(",'" + l + "':{'appName':'" + l + "'}");
        AppInfoModel model = new Gson().fromJson(
                ("{'packageName':'a.b','localizedAppInfos':{" + infos.substring(1) + "}}").replace('\'', '"'), AppInfoModel.class);
        LocalizedAppInfo info = model.getLocalizedAppInfo(locale);
        return info == null ? null : info.getAppName();
    }

    @Test
    public void localizedInfoIsDeviceLanguageElseEnglishElseSpanishElseNone() {
        // pt-BR with en and pt gives pt, because the language matches even with a country set.
        // French with es and en gives en ahead of es. French with pt and es gives es. French with
        // only pt gives null.
        assertEquals("pt", nameFor(new Locale("pt", "BR"), "en", "pt"));
        assertEquals("en", nameFor(Locale.FRENCH, "es", "en"));
        assertEquals("es", nameFor(Locale.FRENCH, "pt", "es"));
        assertNull(nameFor(Locale.FRENCH, "pt"));
    }

    @Test
    public void aCardWithoutTextInTheDeviceLanguageEnglishOrSpanishIsLeftBlank() {
        AppInfoModel model = new Gson().fromJson(
                "{'packageName':'a.b','localizedAppInfos':{'pt':{'appName':'pt'}}}".replace('\'', '"'), AppInfoModel.class);
        // With only a pt entry, the adapter finds no text to use and binds the title as an empty
        // string.
        MoreAppsAdapter adapter = new MoreAppsAdapter(Collections.singletonList(model), RuntimeEnvironment.getApplication());
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(holder, 0);
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tvTitle)).getText().toString());
    }
}
