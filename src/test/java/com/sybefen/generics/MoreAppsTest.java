/*
 * Runs the "more apps" feature end to end under Robolectric: the apps page inside MainActivity,
 * the offline no-data state, icon preloading, and a retained fragment in a small host activity. A
 * MockWebServer dispatcher records every request path. It answers /icon.png with a short body and
 * every other path with the two-entry list, after waiting on gate. The static helpers json,
 * pointAt, restore and offline are shared with MoreAppsRulesTest. Results reach the views through
 * the main looper, so tests poll with waitFor, which keeps idling that looper until the condition
 * holds.
 */
package com.sybefen.generics;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.sybefen.generics.c.MoreAppsCache;
import com.sybefen.generics.moreapps.AppsFragment;
import com.sybefen.generics.moreapps.MoreAppsActivityBase;
import com.sybefen.generics.moreapps.MoreAppsManager;
import com.telvonor.whatsapp.status.AppTest;
import com.telvonor.whatsapp.status.MainActivity;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MoreAppsTest extends AppTest {
    /**
     * P and F are the system property keys for the primary and fallback list URLs that pointAt
     * switches.
     */
    static final String OTHER = "com.other.app", P = "moreapps.primary_url", F = "moreapps.fallback_url";
    final MockWebServer server = new MockWebServer();
    /**
     * The server thread adds to this list while the test thread streams over it, and a
     * copy-on-write list lets both happen without a ConcurrentModificationException.
     */
    final List<String> paths = new CopyOnWriteArrayList<>();
    /**
     * A count of zero lets the dispatcher pass at once. A test that swaps in a count of one holds
     * every list response until countDown runs. The field is volatile so the server thread sees
     * the new latch.
     */
    volatile CountDownLatch gate = new CountDownLatch(0);
    String[] oldUrls;

    /**
     * OTHER carries a score, a thumbnail and English and Spanish texts. The second entry has only
     * an English name. Single quotes are turned into double quotes after concatenation.
     */
    static String json(String thumbnail) {
        return ("[{'packageName':'" + OTHER + "','score':4.5,'thumbnail':'" + thumbnail + "','localizedAppInfos':{"
                + "'en':{'appName':'Other','appDescription':'Other app'},'es':{'appName':'Otra','appDescription':'Otra app'}}},"
                + "{'packageName':'org.whatsapp.statuses','score':5,'localizedAppInfos':{'en':{'appName':'Me'}}}]").replace('\'', '"');
    }

    /** Waits for the app start's preload (closed port) to end, then points the URLs at the server. */
    static String[] pointAt(MockWebServer s) throws Exception {
        // The private isPreloading flag is read by reflection until it turns false. Switching the
        // URLs earlier could send the start-up preload to this server and throw off the request
        // counts. The old values are returned for restore, and either one may be null.
        Field f = MoreAppsManager.class.getDeclaredField("isPreloading");
        f.setAccessible(true);
        MoreAppsManager m = MoreAppsManager.getInstance(RuntimeEnvironment.getApplication());
        waitFor(() -> !f.getBoolean(m));
        String[] old = {System.getProperty(P), System.getProperty(F)};
        System.setProperty(P, s.url("/primary").toString());
        System.setProperty(F, s.url("/fallback").toString());
        return old;
    }

    /**
     * Slot 0 belongs to P and slot 1 to F. A null slot means the property was unset, so it is
     * cleared, because System.setProperty rejects a null value.
     */
    static void restore(String[] old) {
        for (int i = 0; i < 2; i++) {
            if (old[i] == null) System.clearProperty(i == 0 ? P : F); else System.setProperty(i == 0 ? P : F, old[i]);
        }
    }

    /**
     * Removing the active network info makes the app see no connection for the rest of the test.
     */
    static void offline() {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    @Before
    public void startServer() throws Exception {
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
                paths.add(r.getPath());
                // Icon requests are answered at once even while the gate is closed, so only list
                // requests are held.
                if (r.getPath().equals("/icon.png")) return new MockResponse().setBody("icon");
                // The timeout limits the hold to 2 seconds. Its result is ignored, so the list is
                // sent either way.
                gate.await(2, TimeUnit.SECONDS);
                // The thumbnail points at this server's /icon.png, so an icon download shows up in
                // paths.
                return new MockResponse().setBody(json(server.url("/icon.png").toString()));
            }
        });
        server.start();
        oldUrls = pointAt(server);
    }

    @After
    public void stopServer() throws Exception {
        restore(oldUrls);
        server.shutdown();
    }

    /**
     * Counts list fetches to either URL and leaves out icon downloads.
     */
    long listRequests() {
        return paths.stream().filter(p -> !p.equals("/icon.png")).count();
    }

    static AppsFragment openAppsPage(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager__activity_main__pager);
        // Item 3 is the fourth page. idle runs the queued page switch before the fragment is
        // looked up.
        pager.setCurrentItem(3);
        idle();
        return (AppsFragment) ((android.support.v13.app.FragmentPagerAdapter) pager.getAdapter()).getItem(3);
    }

    @Test
    public void appsPageShowsOtherAppsInEnglishOpensTheStoreAndASwipeDownloadsAgain() throws Exception {
        // The list has two entries but only one card appears, so the app's own package is not
        // shown. A click on the OTHER card starts an ACTION_VIEW intent for its store page, and
        // onRefresh makes a second list request.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppsFragment fragment = openAppsPage(activity);
        RecyclerView list = fragment.getView().findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getItemCount());
        View card = list.getChildAt(0);
        assertEquals("Other", ((TextView) card.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Other app", ((TextView) card.findViewById(R.id.tvDescription)).getText().toString());

        card.performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + OTHER, store.getDataString());

        // Exactly one list request has been made before the refresh, and the refresh adds the
        // second.
        assertEquals(1, listRequests());
        fragment.onRefresh();
        waitFor(() -> listRequests() == 2);
    }

    @Test
    public void offlineWithNothingCachedShowsNoDataAndASnackbar() throws Exception {
        // The network goes away before the activity is built, so the first load already finds no
        // connection. No request reaches the server, and both the no-data view and the
        // network-error snackbar appear.
        offline();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View noData = openAppsPage(activity).getView().findViewById(R.id.llNoDataAvailable);
        waitFor(() -> noData.getVisibility() == View.VISIBLE && activity.findViewById(R.id.snackbar_text) != null);
        assertEquals(activity.getString(R.string.network_error_please_check_your_connection),
                ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void preloadFetchesTheThumbnailAndRunsOneAtATime() throws Exception {
        // The closed gate holds the first preload's list request at the server. A second
        // preloadIcons call made meanwhile adds no request, which is checked after 300 ms. Once
        // the gate opens, the thumbnail is fetched and the list count is still one.
        gate = new CountDownLatch(1);
        MoreAppsManager manager = MoreAppsManager.getInstance(RuntimeEnvironment.getApplication());
        manager.preloadIcons();
        waitFor(() -> listRequests() == 1); // held at the server until the gate opens
        manager.preloadIcons();
        Thread.sleep(300);
        assertEquals(1, listRequests());
        gate.countDown();
        waitFor(() -> paths.contains("/icon.png"));
        assertEquals(1, listRequests());
    }

    /**
     * Smallest MoreAppsActivityBase subclass: it puts a new AppsFragment into the window's content
     * view.
     */
    public static class Host extends MoreAppsActivityBase {
        @Override protected int getContainerId() { return android.R.id.content; }
        @Override protected AppsFragment createFragment() { return new AppsFragment(); }
    }

    static List<Fragment> appsFragments(ActivityController<Host> controller) {
        // the support library's lifecycle ReportFragment sits in the same manager, outside the container
        return controller.get().getFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AppsFragment && f.getId() == android.R.id.content).collect(Collectors.toList());
    }

    @Test
    public void hostAddsTheFragmentOnceAndKeepsTheRetainedOneAndItsAppsWhenRecreated() throws Exception {
        // After one app has loaded, the network goes off and the cached time is set to 0, which
        // makes any stored copy stale. The recreated activity must keep the same retained fragment
        // without adding a second one. Once the progress bar is gone, the failed reload must still
        // leave the one app shown and the no-data view hidden.
        ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
        List<Fragment> first = appsFragments(controller);
        assertEquals(1, first.size());
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        offline(); // and nothing cached: the reload after recreation fails
        MoreAppsCache.getInstance(controller.get()).setCachedTime(0);
        controller.recreate();
        List<Fragment> after = appsFragments(controller);
        assertEquals(1, after.size());
        assertSame(first.get(0), after.get(0));
        View progress = controller.get().findViewById(R.id.progressBar);
        waitFor(() -> progress.getVisibility() == View.GONE);
        assertEquals(1, ((RecyclerView) controller.get().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals(View.GONE, controller.get().findViewById(R.id.llNoDataAvailable).getVisibility());
    }
}
