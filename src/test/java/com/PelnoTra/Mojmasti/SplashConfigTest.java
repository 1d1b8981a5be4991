/*
 * Tests the online splash's ad-config step and its path when no server answers. Both tests run the
 * launcher through splashUntilMainStarts and then use StartTest.assertMainOpened. Only the online
 * test starts an ApiServer through TestSupport and stores it in server, which stopServer shuts
 * down after each test. That test reads the config from the ad_config URL itself and checks that
 * each served key except status and dual_app was stored as a string in the default preferences.
 */
package com.PelnoTra.Mojmasti;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 4: the online splash's ad-config step, through the server replacement, and its error path. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-hdpi")
public class SplashConfigTest {
    ApiServer server;

    @After
    public void stopServer() {
        // server is null in tests that never started one, such as the offline test.
        if (server != null) {
            server.stop();
        }
    }

    static Activity splashUntilMainStarts() throws Exception {
        Activity splash = StartTest.startLauncher();
        TestSupport.waitUntil("the splash to open main",
                () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return splash;
    }

    @Test
    public void onlineSplashStoresServedConfigShowsAppOpenAdAndOpensMain() throws Exception {
        server = TestSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Activity splash = splashUntilMainStarts();
        StartTest.assertMainOpened(splash);
        JSONObject served;
        // The config is read from the ad_config string's URL, so the values compared are exactly
        // what the server returns.
        try (InputStream in = new URL(app.getString(R.string.ad_config)).openStream()) {
            served = new JSONObject(new String(in.readAllBytes(), "UTF-8"));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        for (Iterator<String> keys = served.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (!key.equals("status") && !key.equals("dual_app")) {
                // The key serves as the failure message, so a mismatch names the key it concerns.
                assertEquals(key, served.getString(key), prefs.getString(key, null));
            }
        }
        assertEquals("true", prefs.getString("key_is_ad_show", null));
        // The app-open ad was loaded and shown: its dismissal is what opened main.
        assertTrue("app-open ad dismissed", ShadowLog.getLogsForTag("Splash_activity").stream()
                .anyMatch(l -> l.msg.startsWith("onAdDismissedFullScreenContent")));
    }

    @Test
    public void splashOpensMainWhenTheServerIsDown() throws Exception {
        // No server is started here, so the config fetch fails and main must still open.
        StartTest.assertMainOpened(splashUntilMainStarts());
        assertEquals(null, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("key_is_ad_show", null));
    }
}
