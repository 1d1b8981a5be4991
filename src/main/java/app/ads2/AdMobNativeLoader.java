/*
 * Requests one AdMob native ad and holds the state its two listeners share through public fields.
 * loadAd records the style, picks the ad unit id, and registers AdMobLoadedListener and
 * AdMobNativeListener with this loader. Those listeners then fill nativeAd and adView, or report
 * failure through callback.
 */
package app.ads2;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;

import com.PelnoTra.Mojmasti.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

import app.ads.AdPrefs;

/**
 * Google Admob Native ad loader
 */
public class AdMobNativeLoader {

    public Activity activity;
    public ViewGroup container;
    public int adStyle;
    public com.google.android.gms.ads.nativead.NativeAdView adView;
    public LoadErrorCallback callback;
    public NativeAd nativeAd;

    public AdMobNativeLoader(Activity activity, ViewGroup container, LoadErrorCallback callback) {
        this.activity = activity;
        this.container = container;
        this.callback = callback;
    }

    public interface LoadErrorCallback {
        void onLoadError(String msg);
    }

    /**
     * adStyle is stored before the request because the loaded-ad listener reads it to pick a
     * layout; 2 selects the full layout with media.
     */
    public void loadAd(int adStyle) {

        this.adStyle = adStyle;

        String adId;

        // Live mode holds only when the saved flag equals "true", ignoring case. Then the id comes
        // from default preferences under "admob_native", or an empty string if absent. Otherwise
        // it comes from the bundled string resource.
        if (AdPrefs.isLiveMode(activity).equalsIgnoreCase("true")) {
            //true
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            adId = prefs.getString("admob_native", "");
        } else {
            //False
            adId = activity.getResources().getString(R.string.google_native_ad_id);
        }

        AdLoader adLoader = new AdLoader.Builder(activity, adId)
                .forNativeAd(new AdMobLoadedListener(this))

                .withAdListener(new AdMobNativeListener(this)).withNativeAdOptions(new NativeAdOptions.Builder()
                        // Methods in the NativeAdOptions.Builder class can be
                        // used here to specify individual options settings.
                        .build())
                .build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public void destroyAd() {
        // nativeAd is set only when an ad is delivered, so calling this earlier does nothing.
        if (nativeAd != null) {
            nativeAd.destroy();
        }
    }

}
