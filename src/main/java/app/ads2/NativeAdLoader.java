/*
 * Chooses and loads a native ad from AdMob or Facebook into a LinearLayout. showAd first checks
 * connectivity and the ads-enabled preference. The saved show sequence then picks one of the
 * static loaders: AdMob alone, Facebook alone, or one network with the other as fallback.
 * Sequences 5 and 6 alternate networks by the parity of a shared banner count, which every load
 * path increments before requesting. The Facebook paths empty the layout at request time and add
 * the rendered view when the ad loads.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

import app.ads.AdPrefs;
import app.config.AdConfigHelper;

public class NativeAdLoader {

    public void showAd(final Activity activity, final LinearLayout layout, int adType) {
        ConnectivityManager connManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = connManager.getActiveNetworkInfo();
        // The device counts as connected only if there is an active network that also reports
        // isConnected.
        boolean isNetworkConnected = (active != null && connManager.getActiveNetworkInfo().isConnected());

        // Nothing loads when offline, or when the saved ads flag is anything other than "true"
        // ignoring case.
        if (!isNetworkConnected || !AdPrefs.isAdShown(activity).equalsIgnoreCase("true")) {
            return;
        }

        // The saved sequence decides which network is tried and which one is the fallback
        String adShowSequence = AdPrefs.getAdShowSequence(activity);
        // "1" loads AdMob only and "2" Facebook only. "3" tries AdMob then Facebook on error, and
        // "4" tries Facebook then AdMob on error. "5" and "6" alternate networks. Any other string
        // loads nothing.
        switch (adShowSequence) {
            case "1":
                loadAdMobAd(activity, layout, adType);
                break;
            case "2":
                loadFacebookAd(activity, layout, adType);
                break;
            // Like loadAdMobAd, except the error callback is AdErrorFallback, which logs and then
            // calls loadFacebookAd with the same layout and adType.
            case "3":
                Log.d("_Ad_config_native_", "InitAd_g_f: ");
                AdPrefs.incrementAllBannerCount(activity);
                new AdMobNativeLoader(activity, layout, new AdErrorFallback(activity, layout, adType)).loadAd(adType);
                break;
            case "4":
                loadFacebookAdWithFallback(activity, layout, adType);
                break;
            case "5":
                Log.d("_Ad_config_native_", "ShowBanner:5 " + AdPrefs.getAllBannerLoadCount(activity));
                // An odd count, for example 3, takes the Facebook-first path; an even count, for
                // example 4, takes AdMob-first. Because every attempt increments the count, the
                // branch depends on how many increments earlier loads made.
                if (AdPrefs.getAllBannerLoadCount(activity) % 2L != 0L) {
                    loadFacebookAdWithFallback(activity, layout, adType);
                } else {
                    Log.d("_Ad_config_native_", "InitAd_g_f: ");
                    AdPrefs.incrementAllBannerCount(activity);
                    new AdMobNativeLoader(activity, layout, new AdErrorFallback(activity, layout, adType)).loadAd(adType);
                }
                break;
            case "6":
                Log.d("_Ad_config_native_", "ShowBanner:6 " + AdPrefs.getAllBannerLoadCount(activity));
                // Same parity rule as sequence 5, but each branch loads a single network with no
                // fallback.
                if (AdPrefs.getAllBannerLoadCount(activity) % 2L != 0L) {
                    loadFacebookAd(activity, layout, adType);
                } else {
                    loadAdMobAd(activity, layout, adType);
                }
                break;
            default:
                break;
        }

    }

    ///////////////////////////////////////////// loadFacebookAd ////////////////////////////////////////////////
    public static void loadFacebookAd(final Activity activity, final LinearLayout layout, final int adType) {
        Log.d("_Ad_config_native_", "InitAd_f: ");
        // The count rises when the request is made, not when an ad arrives, so failed loads still
        // shift the parity used by sequences 5 and 6.
        AdPrefs.incrementAllBannerCount(activity);

        final NativeAd nativeAd = new NativeAd(activity, AdPrefs.getFbNativeId(activity));

        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            // A failure here is only logged, so the layout, already emptied before the request,
            // stays empty.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.d("_Ad_config_native_", "onError_fb: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                // Inflate Native Ad into Container

                View view = NativeAdView.render(activity, nativeAd);

                // The height in pixels comes from the layout type: 0 gives 300 and 1 gives 600.
                // Any other value adds no view at all.
                switch (AdConfigHelper.getAdLayoutType(adType)) {
                    case 0:
                        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                        break;
                    case 1:
                        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
                        break;
                }


            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // Request an ad
        layout.removeAllViews();
        // The layout was emptied just above, before this request, so an old ad is gone even if
        // this load fails. onAdLoaded therefore adds to an empty layout.
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());

    }

    public static void loadFacebookAdWithFallback(final Activity activity, final LinearLayout layout, final int adType) {
        Log.d("_Ad_config_native_", "InitAd_f_g: ");
        AdPrefs.incrementAllBannerCount(activity);

        final NativeAd nativeAd = new NativeAd(activity, AdPrefs.getFbNativeId(activity));

        NativeAdListener nativeAdListener = new NativeAdListener() {

            @Override
            public void onMediaDownloaded(Ad ad) {
                // Native ad finished downloading all assets
            }

            // Falling back calls loadAdMobAd, which increments the banner count again for the same
            // slot.
            @Override
            public void onError(Ad ad, AdError adError) {
                // Native ad failed to load
                Log.d("_Ad_config_native_", "onError_fb: " + adError.getErrorMessage());
                loadAdMobAd(activity, layout, adType);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Native ad is loaded and ready to be displayed
                // Inflate Native Ad into Container

                View view = NativeAdView.render(activity, nativeAd);

                // Same height mapping as in loadFacebookAd: 0 gives 300 pixels, 1 gives 600,
                // anything else adds nothing.
                switch (AdConfigHelper.getAdLayoutType(adType)) {
                    case 0:
                        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300));
                        break;
                    case 1:
                        layout.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
                        break;
                }


            }

            @Override
            public void onAdClicked(Ad ad) {
                // Native ad clicked
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Native ad impression
            }
        };

        // Request an ad
        layout.removeAllViews();
        nativeAd.loadAd(
                nativeAd.buildLoadAdConfig()
                        .withAdListener(nativeAdListener)
                        .build());

    }

    ///////////////////////////////////////////// loadAdMobAd ////////////////////////////////////////////////
    public static void loadAdMobAd(final Activity activity, final LinearLayout layout, final int adType) {
        Log.d("_Ad_config_native_", "InitAd_g: ");
        AdPrefs.incrementAllBannerCount(activity);
        // Errors are only logged and no Facebook fallback is tried. A failed load leaves the
        // layout as it was, because only a successful load touches the container.
        AdMobNativeLoader adMobNativeLoader = new AdMobNativeLoader(activity, layout, new AdMobNativeLoader.LoadErrorCallback() {
            @Override
            public void onLoadError(String msg) {
                Log.d("_Ad_config_native_", "OnAdError:" + "admob native " + msg);
            }
        });
        adMobNativeLoader.loadAd(adType);
    }

}
