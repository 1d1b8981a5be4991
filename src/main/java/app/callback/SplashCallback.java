/*
 * Handles the result of the splash screen's ad-config request. A successful JSON reply is copied
 * into the default preferences and decides whether an app-open ad is loaded, while a failed
 * request only schedules the main screen. Both default methods reach the splash activity by
 * casting this listener to SplashHolder, so every implementor must also be a SplashHolder.
 */
package app.callback;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.PelnoTra.Mojmasti.SplashActivity;
import com.androidnetworking.interfaces.JSONObjectRequestListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.appopen.AppOpenAd;

import org.json.JSONObject;

import app.ads.AdPrefs;
import app.ads.SplashAppOpenLoadCallback;
import app.ads.SplashFullScreenCallback;
import app.ads.SplashHolder;
import app.network.ApiClient;

/**
 * The splash's ad-config listener. The config is stored in the default preferences as strings; with ads on
 * the app-open ad is loaded, whose callbacks open main. Otherwise, or on an error, main opens after 1.5 s.
 */
public interface SplashCallback extends JSONObjectRequestListener {
    @Override
    default void onResponse(JSONObject response) {
        SplashActivity activity = ((SplashHolder) this).activity;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        // Only keys present in the reply are written, so a key the server leaves out keeps
        // whatever value an earlier launch stored.
        for (String key : new String[]{"key_is_ad_show", "key_is_live_mode", "ad_show_sequence", "admob_banner",
                "admob_app_open", "admob_native", "admob_inter", "fb_banner", "fb_rectangle", "fb_inter", "fb_native"}) {
            if (response.has(key)) {
                editor.putString(key, response.optString(key));
            }
        }
        editor.apply();
        // optString returns an empty string for a missing key, so an absent dual_app leaves dual
        // mode off.
        ApiClient.dualAppEnabled = response.optString("dual_app").equals("true");
        activity.fullScreenCallback = new SplashFullScreenCallback(activity);
        activity.appOpenAdLoadCallback = new SplashAppOpenLoadCallback(activity);
        // The choice is read from the reply, not from the preferences just written. A reply
        // without key_is_ad_show skips the ad and takes the delayed path.
        if (response.optString("key_is_ad_show").equals("true")) {
            AppOpenAd.load(activity, AdPrefs.getAppOpenAdId(activity), new AdRequest.Builder().build(),
                    AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, activity.appOpenAdLoadCallback);
        } else {
            activity.openMainAfterDelay(1500);
        }
    }

    @Override
    default void onError(Exception error) {
        ((SplashHolder) this).activity.openMainAfterDelay(1500);
    }
}
