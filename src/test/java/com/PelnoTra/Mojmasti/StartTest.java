/*
 * Checks that the app starts from the manifest's launcher, that the main screen's bottom
 * navigation and pager stay matched, and that AlarmAdapter binds each string into a row.
 * startLauncher and assertMainOpened are shared with SplashConfigTest: the first builds and sets
 * up the launcher activity, and the second takes the next started intent and checks that it
 * targets MainActivity and that the splash is finishing. The offline test sets time precisely with
 * the main looper to pin down the splash's delay.
 */
package com.PelnoTra.Mojmasti;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import app.alarm.list.AlarmAdapter;
import app.fragment.DownloadFragment;
import app.fragment.MyStatusFragment;
import app.fragment.StatusFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 2: the app starts from the manifest's launcher, the main screen's pages and tabs, AlarmAdapter. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-hdpi")
public class StartTest {

    /**
     * Starts the manifest's launcher activity, as the system does, under the real AppController. The
     * process lifecycle provider is left out: the splash's own app-open ad does not use it, and once
     * started it outlives the test and breaks the next test's AppController (AppOpenManager.onStart).
     */
    static Activity startLauncher() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher class is found through the package manager from the manifest, not named
        // here, so the test follows whichever activity the manifest declares.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
                .setup().get();
    }

    /** Asserts that the splash has handed over to MainActivity and closed. */
    static void assertMainOpened(Activity splash) {
        // getNextStartedActivity removes the intent from the queue, so a second call for the same
        // start returns null.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void offlineSplashOpensMainAfterItsDelay() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device look offline, which sends the splash down its
        // delayed path.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity splash = startLauncher();
        assertEquals(SplashActivity.class, splash.getClass());
        // After 1400 of looper time nothing has started, and 100 more opens main, so the delay
        // lies above 1400 and at most 1500.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertMainOpened(splash);
    }

    @Test
    public void bottomNavigationAndPagerStayInStep() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Index i stands for the same page in ids, in pages and in the pager's positions.
        int[] ids = {R.id.status, R.id.status_saver, R.id.ring};
        List<Class<?>> pages = Arrays.asList(StatusFragment.class, DownloadFragment.class, MyStatusFragment.class);
        // Going to 2 first jumps over page 1 from the start page 0, then goes back one page at a
        // time.
        for (int i : new int[]{2, 1, 0}) {
            nav.setSelectedItemId(ids[i]);
            assertEquals(i, pager.getCurrentItem());
            assertEquals(ids[i], nav.getSelectedItemId());
            Fragment shown = null;
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                // The page on show is the fragment whose view sits directly in the pager and whose
                // user-visible hint is set.
                if (f.getView() != null && f.getView().getParent() == pager && f.getUserVisibleHint()) {
                    shown = f;
                }
            }
            assertEquals(pages.get(i), shown.getClass());
        }
        // The reverse direction: moving the pager alone must update both the selected id and the
        // checked menu item.
        for (int i : new int[]{1, 2, 0}) {
            pager.setCurrentItem(i);
            assertEquals(ids[i], nav.getSelectedItemId());
            assertTrue(nav.getMenu().getItem(i).isChecked());
        }
    }

    @Test
    public void alarmAdapterBindsEachStringIntoARow() {
        // A bare Activity hosts the list, so only AlarmAdapter and its row layout are involved.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        List<String> items = Arrays.asList("06:30 Wake up", "12:00 Lunch", "22:15 Sleep");
        list.setAdapter(new AlarmAdapter(items));
        activity.setContentView(list);
        // Idling the main looper lets the RecyclerView lay out its rows before they are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(items.size(), list.getChildCount());
        for (int i = 0; i < items.size(); i++) {
            assertEquals(R.id.llGeneral, list.getChildAt(i).getId());
            assertEquals(items.get(i), ((TextView) list.getChildAt(i).findViewById(R.id.lblMessage)).getText().toString());
        }
    }
}
