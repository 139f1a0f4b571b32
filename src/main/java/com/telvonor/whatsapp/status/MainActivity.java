/*
 * Runs a four-page swiping screen: two StatusFragment pages made with indexes 0 and 1, a
 * FaqFragment and an AppsFragment, tied to a tab strip. Each time a page is selected, an
 * interstitial is requested through AdManager using a points value read from remote config. When
 * that ad closes, the page at that position is refreshed if it implements Refreshable. Pages reach
 * the same ad path through onAction from ActionCallback. adManager and pagerAdapter are assigned
 * in onActivityCreate, and the banner, lifecycle and permission methods depend on that having run
 * first.
 */
package com.telvonor.whatsapp.status;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import android.support.v13.app.FragmentPagerAdapter;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ShareEvent;
import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.sybefen.ads.AdManager;
import com.sybefen.generics.moreapps.AppsFragment;
import com.sybefen.generics.rate.RateUtils;
import com.sybefen.safeguard.SafeguardedActivity;

import java.util.ArrayList;
import java.util.List;

import org.whatsapp.statuses.R;

public class MainActivity extends SafeguardedActivity implements ActionCallback {

    private FirebaseRemoteConfig remoteConfig;

    /**
     * Only pages that implement this are refreshed, and only after the interstitial requested on
     * selecting them is closed.
     */
    interface Refreshable {

        void refresh();
    }

    private AdManager adManager;

    private FragmentAdapter pagerAdapter;

    private ViewPager viewPager;

    /**
     * Holds the pages in the order they were added, so pager position i is list index i and the
     * page count is the list size.
     */
    private static class FragmentAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();

        FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // A position outside the list throws IndexOutOfBoundsException; the pager asks only
            // for positions below getCount.
            return fragments.get(i);
        }

        void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    /**
     * Static so any Context can share. The link is built from the package name, e.g. id
     * "com.telvonor.whatsapp.status" gives ".../details?id=com.telvonor.whatsapp.status".
     */
    public static void shareApp(Context context) {
        // The share_text resource receives the app name as its first format argument and the store
        // link as its second.
        String shareText = context.getString(R.string.share_text, context.getString(R.string.app_name),
                String.format("https://play.google.com/store/apps/details?id=%s", context.getPackageName()));

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                context.getResources().getString(R.string.app_name));
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);

        context.startActivity(Intent.createChooser(shareIntent,
                context.getResources().getString(R.string.app_name)));

        // The share is logged once the chooser is started, whether or not the user goes on to pick
        // a target.
        Answers.getInstance().logShare(new ShareEvent()
                .putMethod("AppShare"));
    }

    @Override
    protected void onSafeguardDestroy() {
        adManager.destroyBanner();
    }

    @Override
    public void onAction(double points, boolean fetchOnDismiss, AdManager.AdClosedListener listener) {
        // The points value, the fetch flag and the listener are passed unchanged into the same
        // interstitial call that page selection uses.
        adManager.showInterstitial(points, fetchOnDismiss, listener);
    }

    @Override
    protected void onActivityCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);

        // The points value is read from this instance at each page selection rather than once
        // here, so later activated values take effect without recreating the activity.
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // The banner is placed in the nativeContainer view; the interstitial unit is set here so
        // that showInterstitial calls have one to use.
        adManager = new AdManager.Builder(this)
                .setBanner(R.id.nativeContainer, R.string.NATIVE_SMALL_UNIT_ID)
                .setInterstitialAdUnitId(R.string.INTERSTITIAL_UNIT_ID)
                .build();

        adManager.start();

        final NavigationTabStrip navigationTabStrip = (NavigationTabStrip) findViewById(R.id.navigation_tab_strip__main);
        viewPager = (ViewPager) findViewById(R.id.viewpager__activity_main__pager);

        pagerAdapter = new FragmentAdapter(getFragmentManager());
        // Indexes 0 and 1 are the only thing that tells the two status pages apart; the order of
        // these adds fixes which tab shows which page.
        pagerAdapter.addFragment(StatusFragment.newInstance(0));
        pagerAdapter.addFragment(StatusFragment.newInstance(1));
        pagerAdapter.addFragment(new FaqFragment());
        pagerAdapter.addFragment(new AppsFragment());

        viewPager.setAdapter(pagerAdapter);
        // Passing true as the first argument makes pages draw in reverse order while the zoom-out
        // transform runs.
        viewPager.setPageTransformer(true, new com.ToxicBakery.viewpager.transforms.ZoomOutSlideTransformer());

        ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(final int position) {

                Log.d("MainActivity", "onPageSelected " + position);

                // A request is made on every selection, including a return to a page already seen;
                // AdManager decides from the points and its own config whether an ad actually
                // appears.
                adManager.showInterstitial(remoteConfig.getDouble("ads_secondary_action_points"), true,
                        new AdManager.AdClosedListener() {
                            @Override
                            public void onAdClosed() {
                                // FragmentPagerAdapter.instantiateItem hands back the fragment
                                // already attached for this position and calls getItem only if
                                // none exists, so the live page is refreshed instead of a new
                                // copy. The position is the one captured at selection time, so if
                                // the user swipes on before the ad closes, the earlier page is the
                                // one refreshed.
                                Fragment activeFragment = ((Fragment) pagerAdapter.instantiateItem(viewPager, position));

                                if (activeFragment instanceof Refreshable) {
                                    ((Refreshable) activeFragment).refresh();
                                }
                            }
                        });
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };

        viewPager.addOnPageChangeListener(pageListener);
        navigationTabStrip.setViewPager(viewPager, 0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action__main__rate:
                RateUtils.showRateDialog(this);
                break;

            case R.id.action__main__share:
                shareApp(this);
                break;
        }

        // The rate and share items also fall through to the superclass result rather than
        // returning true.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The pages ask for permissions through this activity, so the answer is handed on to them.
        for (Fragment fragment : pagerAdapter.fragments) {
            // Every page receives every result, including pages not currently shown, so each page
            // has to check requestCode itself.
            fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing and resuming the banner mirror the activity lifecycle; both calls use the
        // adManager built in onActivityCreate.
        adManager.pauseBanner();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adManager.resumeBanner();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
