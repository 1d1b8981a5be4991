/*
 * Reads ad settings from the app's default shared preferences and keeps per-format load counters
 * there. The ad id getters check isLiveMode: when the stored flag equals "true" (ignoring case),
 * they return the stored value, and otherwise they return a string resource bundled with the app.
 * The fb banner, rectangle and inter getters treat the stored value as a comma-separated list.
 * They pick one entry by taking the matching load counter modulo the list length.
 * incrementFbBannerCount and incrementFbRectangleCount advance that counter, which moves the
 * rotation to the next id. The class holds no state of its own; everything lives in preferences.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.PelnoTra.Mojmasti.R;

public class AdPrefs {


    /**
     * Returns the configured sequence code, or an empty string when none is stored.
     * AdSequenceRunner switches on this value, and an empty string falls to its default branch.
     */
    public static String getAdShowSequence(Context context) {
        return
                PreferenceManager
                        .getDefaultSharedPreferences(context)
                        .getString("ad_show_sequence", "");

    }

    /**
     * In live mode this returns the stored admob_banner id, or an empty string if that key is
     * absent; otherwise it returns the bundled resource id.
     */
    public static String getBannerAdId(Context context) {
        String isLive =
                isLiveMode(context)
        ;
        if (isLive.equalsIgnoreCase("true")) {
            return
                    PreferenceManager
                            .getDefaultSharedPreferences(context)
                            .getString("admob_banner", "");
        }
        else {
            return context.getResources().getString(R.string.google_banner_ad_id);
        }
    }
    public static String getAppOpenAdId(Context context) {
        String isLive =
                isLiveMode(context)
        ;
        if (isLive.equalsIgnoreCase("true")) {
            return
                    PreferenceManager
                            .getDefaultSharedPreferences(context)
                            .getString("admob_app_open", "");
        }
        else {
            return
                    context.getResources().getString(R.string.google_app_open_ad_id);
        }
    }
    /**
     * Example: with fb_banner = "a,b,c" and a counter of 4, the index is 4 % 3 = 1, so "b" is
     * returned. An empty stored value splits into a single empty string, so the result is then an
     * empty id rather than an error.
     */
    public static String getFbBannerId(Context context) {
        String isLive = isLiveMode(context);
        if (isLive.equalsIgnoreCase("true")) {
            String getIds =
                    PreferenceManager.getDefaultSharedPreferences(context).getString("fb_banner", "");
            // ids are comma-separated and rotated by the load count
            String[] allIds = getIds.split(",");
            long count = PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_fb_banner",0);
            int index =(int) count % allIds.length;
            return
                    allIds[index];
        }
        else {
            return context.getResources().getString(R.string.fb_banner_id);
        }    }

    public static String getFbRectangleId(Context context) {
        String isLive = isLiveMode(context);
        if (isLive.equalsIgnoreCase("true")) {
            String getIds =
                    PreferenceManager.getDefaultSharedPreferences(context).getString("fb_rectangle", "");
            String[] allIds = getIds.split(",");
            long count = PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_fb_rectangle",0);
            int index =(int) count % allIds.length;
            return
                    allIds[index];
        }
        else {
            return context.getResources().getString(R.string.fb_rectangle_id);
        }    }

    /**
     * Picks from the fb_inter list using the counter read by getFbInterLoadCount. The same index
     * is computed once for the log line and again for the live return. Outside live mode the
     * bundled resource is returned, but the list is still read and indexed first.
     */
    public static String getFbInterId(Context context) {
        String getIds = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("fb_inter", "");
        String[]allIds =
                getIds.split(",");
        String id =
                allIds[(int) getFbInterLoadCount(context) % allIds.length];
        Log.d("__Shared_pref__", "GetFbInter:count "+getFbInterLoadCount(context)+" id "+id+" len"+allIds.length);
        if (isLiveMode(context).equalsIgnoreCase("true")) {

            return
                    allIds[(int) getFbInterLoadCount(context)
                            %
                            allIds.length];
        }
        else {

            return context.getResources().getString(R.string.fb_inter);
        }
    }

    /**
     * Counter behind the fb_inter rotation; it reads as 0 until something writes the key.
     */
    public static long getFbInterLoadCount(Context context) {
        return
                PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_fb_inter",0);
    }

    public static String getFbNativeId(Context context) {
        if (isLiveMode(context).equalsIgnoreCase("true")) {
            return
                    PreferenceManager.getDefaultSharedPreferences(context).getString("fb_native", "");
        }
        else {

            return context.getResources().getString(R.string.fb_native);
        }    }

    /**
     * AdSequenceRunner uses the parity of this counter for its alternating sequences 5 and 6.
     */
    public static long getAllBannerLoadCount(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("key_ad_load_count_all_banner",0);
    }

    /**
     * Returned as a string, not a boolean; callers compare it with "true" ignoring case. The
     * default "false" makes every id getter fall back to bundled resources.
     */
    public static String isLiveMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_is_live_mode","false");
    }

    /**
     * Reads "false" when the key was never written.
     */
    public static String isAdShown(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("key_is_ad_show","false");
    }

    /**
     * Reads the current value and writes that value + 1 through apply(). apply() updates the
     * in-memory preferences at once, so a following getFbBannerId already sees the new index even
     * though the disk write happens later.
     */
    public static void incrementFbBannerCount(Context context) {
        SharedPreferences.Editor editor  = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor
                .putLong
                        ("key_ad_load_count_fb_banner",
                                1 + PreferenceManager.getDefaultSharedPreferences(context)
                                        .getLong("key_ad_load_count_fb_banner",0));
        editor.apply();
    }
    /**
     * Same read-plus-one pattern, here advancing the fb_rectangle rotation used by
     * getFbRectangleId.
     */
    public static void incrementFbRectangleCount(Context context) {
        SharedPreferences.Editor editor  = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor
                .putLong
                        ("key_ad_load_count_fb_rectangle",
                                1 + PreferenceManager.getDefaultSharedPreferences(context)
                                        .getLong("key_ad_load_count_fb_rectangle",0));
        editor.apply();
    }
    public static void incrementAllInterCount(Context context) {
        SharedPreferences.Editor editor  = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor
                .putLong
                        ("key_ad_load_count_all_inter",
                                1 + PreferenceManager.getDefaultSharedPreferences(context)
                                        .getLong("key_ad_load_count_all_inter",0));
        editor.apply();
    }
    public static void incrementAdMobBannerCount(Context context) {
        SharedPreferences.Editor editor  = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor
                .putLong
                        ("key_ad_load_count_ad_mob_banner",
                                1 + PreferenceManager.getDefaultSharedPreferences(context)
                                        .getLong("key_ad_load_count_ad_mob_banner",0));
        editor.apply();
    }
    /**
     * Advances the counter whose parity AdSequenceRunner uses to alternate between exit dialogs.
     */
    public static void incrementAllBannerCount(Context context) {
        SharedPreferences.Editor editor  = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor
                .putLong
                        ("key_ad_load_count_all_banner",
                                1 + PreferenceManager.getDefaultSharedPreferences(context)
                                        .getLong("key_ad_load_count_all_banner",0));
        editor.apply();
    }
}
