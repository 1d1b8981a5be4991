/*
 * Robolectric tests for ad placement that steer the ads only through the preferences the splash
 * screen writes: whether ads show, live mode, the network sequence and the AdMob and Facebook unit
 * ids. Each test writes that config, builds MainActivity, LoginActivity or SplashActivity, and
 * then polls the ad containers and the per-network interstitial load counters to see which network
 * filled each slot. The tests also cover the exit dialog, the rate link, the interstitial shown
 * before a status or a saved file opens, the app-open ad on returning from the background, and the
 * dual_app flag, fetched by the splash from a local ApiServer, which decides whether the status
 * grid gets a Facebook ad row.
 */
package com.PelnoTra.Mojmasti;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;
import androidx.recyclerview.widget.RecyclerView;

import com.PelnoTra.Mojmasti.Activity.LoginActivity;
import com.PelnoTra.Mojmasti.adclass.AppOpenManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import app.feed.MixedFeedAdapter;
import app.fragment.CategoryFragment;
import app.fragment.DownloadFragment;
import app.fragment.MyStatusFragment;
import app.fragment.StatusFragment;
import app.network.ApiClient;
import server.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 11: the ads, steered by the preferences the splash stores, through the ad stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-hdpi")
public class AdsTest {
    /**
     * Package prefixes for the AdMob and Facebook ad classes, combined with class names in the
     * expected strings.
     */
    static final String G = "com.google.android.gms.ads.", F = "com.facebook.ads.";
    Application app;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The ad config lives in the default shared preferences, not in the "myPref" store.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Stores the ad config as the splash does, in live mode, with one id for every unit of each network. */
    void config(String adShow, String sequence, String admobId, String fbId) {
        // clear() runs first so that no setting or counter from an earlier case in a looped test
        // carries over.
        SharedPreferences.Editor e = prefs.edit().clear().putString("key_is_ad_show", adShow)
                .putString("key_is_live_mode", "true").putString("ad_show_sequence", sequence);
        for (String k : new String[]{"admob_banner", "admob_app_open", "admob_inter", "admob_native"}) e.putString(k, admobId);
        for (String k : new String[]{"fb_banner", "fb_rectangle", "fb_inter", "fb_native"}) e.putString(k, fbId);
        // commit writes synchronously, so the values are stored before the next activity reads
        // them.
        e.commit();
    }

    static <T extends Fragment> T page(MainActivity main, Class<T> type) {
        // Returns the first fragment of the given type among MainActivity's fragments.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The ad view a container shows: its class and, once loaded, its text. */
    static String ad(ViewGroup box) {
        if (box.getChildCount() == 0) return "none";
        View v = box.getChildAt(0);
        // For an AdMob native view the text comes from its headline view; the class name is still
        // taken from the container's first child.
        if (v instanceof com.google.android.gms.ads.nativead.NativeAdView) v = ((com.google.android.gms.ads.nativead.NativeAdView) v).getHeadlineView();
        return box.getChildAt(0).getClass().getName() + ":" + (v instanceof TextView ? ((TextView) v).getText() : "");
    }

    static void expect(String what, String expected, Supplier<String> actual) {
        // Polls up to 100 times at 50 ms intervals, about 5 seconds, then asserts so that the
        // failure message shows the last value seen.
        for (int i = 0; i < 100 && !expected.equals(actual.get()); i++) TestSupport.idle(50);
        assertEquals(what, expected, actual.get());
    }

    Intent awaitStarted() {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Polls up to 200 times at 50 ms intervals, about 10 seconds, and can still return null.
        for (int i = 0; i < 200 && next == null; i++) {
            TestSupport.idle(50);
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    long inters(String network) {
        // Reads the app's load counter for one network, for example "key_ad_load_count_fb_inter".
        return prefs.getLong("key_ad_load_count_" + network + "_inter", 0);
    }

    @Test
    public void sequencesThreeAndFourShowTheNetworkWithAnId() {
        // sequence, AdMob id, Facebook id, the banner and native classes that must show, the interstitial counted
        String[][] cases = {{"3", "", "f-id", F + "AdView", F + "NativeAdView", "fb"},
                {"3", "g-id", "", G + "AdView", G + "nativead.NativeAdView", "ad_mob"},
                {"4", "g-id", "", G + "AdView", G + "nativead.NativeAdView", "ad_mob"},
                {"4", "", "f-id", F + "AdView", F + "NativeAdView", "fb"}};
        // Each case leaves one network without an id, and sequences 3 and 4 must then fill every
        // slot from the network that has one.
        for (String[] c : cases) {
            String k = "sequence " + c[0] + (c[1].isEmpty() ? " without AdMob id: " : " without Facebook id: ");
            config("true", c[0], c[1], c[2]);
            // A new MainActivity for each case reads the config just written.
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            expect(k + "feed banner", c[3] + ":Ad", () -> ad(page(main, MyStatusFragment.class).bannerContainer));
            expect(k + "statuses native", c[4] + ":Test ad", () -> ad(page(main, StatusFragment.class).adContainer));
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            expect(k + "login banner", c[3] + ":Ad", () -> ad(login.findViewById(R.id.banner_container)));

            // Pressing back opens the exit dialog, whose placeholder gets a native ad as well.
            main.onBackPressed();
            expect(k + "exit dialog native", c[4] + ":Test ad",
                    () -> main.exitDialog == null || !main.exitDialog.isShowing() ? "no dialog" : ad(main.exitDialog.findViewById(R.id.fl_ad_placeholder)));
            // The config's clear() resets the counters, so the case passes only with exactly one
            // interstitial load on the expected network and none on the other; any other result
            // reads "?".
            assertEquals(k + "interstitial", c[5], inters("fb") == 1 && inters("ad_mob") == 0 ? "fb" : inters("ad_mob") == 1 && inters("fb") == 0 ? "ad_mob" : "?");
        }
    }

    @Test
    public void withAdsOffBackShowsTheExitDialogAtOnceCloseStaysExitLeaves() {
        config("false", "1", "g-id", "f-id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        assertTrue(main.exitDialog.isShowing());
        TestSupport.idle(500);
        // With ads off the placeholder stays empty even after waiting.
        assertEquals("none", ad(main.exitDialog.findViewById(R.id.fl_ad_placeholder)));
        // Close hides the dialog and keeps the app running; Exit then finishes the activity.
        main.exitDialog.findViewById(R.id.iv_close).performClick();
        assertFalse(main.exitDialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.exitDialog.isShowing());
        main.exitDialog.findViewById(R.id.tv_exit).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void rateUsOpensTheStoreLinkWithThePackageName() {
        config("false", "1", "g-id", "f-id");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onBackPressed();
        main.exitDialog.findViewById(R.id.tv_rate_us).performClick();
        Intent rate = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The link is the rate_us_link string followed by the package name, and the activity
        // finishes afterwards as well.
        assertEquals(Uri.parse(app.getString(R.string.rate_us_link) + app.getPackageName()), rate.getData());
        assertTrue(main.isFinishing());
    }

    /** Opens a status and a saved file: with ads on after an interstitial, with ads off at once. */
    @Test
    public void interstitialBeforeOpeningAStatusOrASavedFile() throws Exception {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), app.getString(R.string.app_name));
        statuses.mkdirs();
        saved.mkdirs();
        // One-byte files give the status grid and the saved list one row each.
        Files.write(new File(statuses, "s.jpg").toPath(), new byte[]{1});
        Files.write(new File(saved, "a.jpg").toPath(), new byte[]{1});
        for (String adShow : new String[]{"true", "false"}) {
            config(adShow, "1", "g-id", "f-id");
            String expected = adShow.equals("true") ? "later, 1 interstitial" : "at once, 0 interstitial";
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView grid = page(main, CategoryFragment.class).recyclerView;
            TestSupport.waitUntil("status row", () -> grid.getChildCount() > 0);
            // The grid row receives a real down and up touch at its centre rather than a
            // performClick.
            assertEquals(adShow, expected, open(".Activity_Singlemedia", () -> tap(grid.getChildAt(0))));

            // Page 1 of the main pager holds the saved files.
            main.viewPager.setCurrentItem(1);
            RecyclerView list = page(main, DownloadFragment.class).recyclerView;
            TestSupport.waitUntil("saved row", () -> list.getChildCount() > 0);
            assertEquals(adShow, expected, open(".ZoomImageVideo", () -> list.getChildAt(0).performClick()));
        }
    }

    String open(String viewer, Runnable tap) {
        long before = inters("ad_mob");
        tap.run();
        // Checked before waiting: if an activity was started by the tap itself, no interstitial
        // came in between.
        boolean atOnce = shadowOf(app).peekNextStartedActivity() != null;
        Intent started = awaitStarted();
        assertEquals(viewer, started.getComponent().getShortClassName());
        // For example, with ads on, nothing started at once and one AdMob load was counted, which
        // gives "later, 1 interstitial".
        return (atOnce ? "at once, " : "later, ") + (inters("ad_mob") - before) + " interstitial";
    }

    static void tap(View row) {
        ViewGroup grid = (ViewGroup) row.getParent();
        // getLeft and getTop are relative to the parent, so this is the row's centre in the grid's
        // coordinates, which is where the events are sent.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Same point, 50 ms later, so the grid sees a tap.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void appOpenAdShowsWhenTheAppReturnsButNeverOnTheSplash() throws Exception {
        config("true", "1", "g-id", "f-id");
        // Starts ProcessLifecycleOwner by hand, as its initializer provider would when the app
        // starts.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.PelnoTra.Mojmasti.lifecycle-process");
        // Every test's AppController joins the one process lifecycle, which outlives the test: keep only this test's.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // mObserverMap is private; reading it lets the test remove only the AppOpenManagers tied
        // to another test's application.
        Field map = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        map.setAccessible(true);
        List<LifecycleObserver> stale = new ArrayList<>();
        for (Map.Entry<?, ?> e : (Iterable<Map.Entry<?, ?>>) map.get(process))
            if (e.getKey() instanceof AppOpenManager && ((AppOpenManager) e.getKey()).appController != app) stale.add((LifecycleObserver) e.getKey());
        stale.forEach(process::removeObserver);
        // The static flag is reset so that an ad left showing by another test does not count here.
        AppOpenManager.isAdShowing = false;

        try {
            ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
            // MainActivity is built from the intent the splash started.
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, awaitStarted()).setup();
            splash.pause().stop().destroy();
            // to the background (ProcessLifecycleOwner waits 700 ms) and back
            main.pause().stop();
            // Waiting 1000 ms is longer than the 700 ms delay, so the process counts as being in
            // the background.
            TestSupport.idle(1000);
            main.restart();
            // The ad already shows on restart, before resume.
            assertTrue("shown on return", AppOpenManager.isAdShowing);
            main.resume();
            TestSupport.waitUntil("ad dismissed", () -> !AppOpenManager.isAdShowing);

            // an ad is loaded again; relaunched, the app comes back on the splash
            main.pause().stop();
            TestSupport.idle(1000);
            // The splash is only created and started, as on a relaunch, and the ad must stay
            // hidden while it is up.
            splash = Robolectric.buildActivity(SplashActivity.class).create().start();
            assertFalse("shown on the splash", AppOpenManager.isAdShowing);
            splash.stop();
            TestSupport.idle(1000);
        } finally {
            // Later tests' AppOpenManagers join this lifecycle, and a started one would reach them with no activity.
            process.setCurrentState(Lifecycle.State.CREATED);
        }
    }

    /** The splash stores dual_app from the ad config; only then does the status grid get its Facebook row. */
    @Test
    public void dualAppFromTheAdConfigGatesFacebookRowsInTheStatusGrid() throws Exception {
        File statuses = new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses");
        statuses.mkdirs();
        // Twelve statuses give the grid enough rows to reach adapter position 9.
        for (int i = 0; i < 12; i++) Files.write(new File(statuses, "s" + i + ".jpg").toPath(), new byte[]{1});
        File data = Files.createTempDirectory("apiserver").toFile();
        File config = new File(data, "ad_config.properties");
        // The config file starts empty, and each case in the loop writes its own content before
        // the splash runs.
        Files.writeString(config.toPath(), "");
        ApiServer server = ApiServer.start(8077, data);
        try {
            for (String dual : new String[]{"true", "false"}) {
                Files.writeString(config.toPath(), "key_is_ad_show=true\nkey_is_live_mode=true\nad_show_sequence=2\n"
                        + "admob_app_open=g-id\nfb_native=f-id\ndual_app=" + dual + "\n");
                // The flag is first set to the opposite value, so the check passes only if the
                // splash stores the fetched dual_app.
                ApiClient.dualAppEnabled = !dual.equals("true");
                Robolectric.buildActivity(SplashActivity.class).setup();
                MainActivity main = Robolectric.buildActivity(MainActivity.class, awaitStarted()).setup().get();
                RecyclerView grid = page(main, CategoryFragment.class).recyclerView;
                TestSupport.idle(500);
                // With dual_app true, position 9 must be a Facebook ad row whose headline reads
                // "Test ad"; with false, it must be a media row.
                expect("dual_app " + dual, dual.equals("true") ? "Test ad" : "media", () -> {
                    grid.scrollToPosition(9);
                    RecyclerView.ViewHolder row = grid.findViewHolderForAdapterPosition(9);
                    if (!(row instanceof MixedFeedAdapter.FacebookAdViewHolder)) return row == null ? "not laid out" : "media";
                    // the headline must have room in the row, not only its text
                    TextView title = ((MixedFeedAdapter.FacebookAdViewHolder) row).adTitleText;
                    return title.getWidth() > 0 ? title.getText().toString() : "0 px wide";
                });
            }
        } finally {
            // Stops the server even when an assertion fails.
            server.stop();
        }
    }
}
