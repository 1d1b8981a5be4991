/*
 * Places a single banner ad into a caller-supplied LinearLayout, choosing between the Facebook
 * Audience Network and Google Mobile Ads SDKs based on the sequence string stored in AdPrefs.
 * showBanner checks connectivity and the ads-shown flag, then hands off to one of four init
 * methods. The two fallback variants attach a load-failure listener that calls the other network's
 * plain init method, and the plain methods attach no listener, so a failure falls through one step
 * and stops. Each init method replaces the layout's children with its new view and bumps the
 * shared all-banner counter in AdPrefs, which sequences 5 and 6 read to alternate networks between
 * calls.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

import app.ads.AdPrefs;

import app.config.AdConfigHelper;

public class BannerAdHelper
{

    /**
     * Shared by the static init methods so that all banner log lines can be filtered under one
     * tag.
     */
    public static final String LOGTAG ="_Ad_config_banner_";
    /**
     * adsize is a size code passed on to the init methods. Nothing is shown when offline, when ads
     * shown is not "true", or when the sequence is unknown; in those cases the layout is left as
     * it is.
     */
    public void showBanner(Activity activity, LinearLayout llBanner, int adsize)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(
                Context.CONNECTIVITY_SERVICE);

        // A null network info short-circuits the &&, so isConnected is only asked when an active
        // network exists.
        boolean isInternetConnected = connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo()
                                                                                                               .isConnected();

        if (!isInternetConnected){
            return;
        }

        // The flag is compared as a string ignoring case, so "TRUE" also enables ads; any other
        // value skips the switch entirely.
        if (AdPrefs.isAdShown(activity).equalsIgnoreCase("true")){
            String selectedSequence = AdPrefs.getAdShowSequence(activity);
            switch (selectedSequence){

                // Sequences 1 and 2 use one network with no fallback; 3 and 4 try one network
                // first and switch to the other on a load error.
                case "1":
                    initAdmobBanner(activity,llBanner,adsize);
                    break;
                case "2":
                    initFacebookBanner(activity, llBanner, adsize);
                    break;
                case "3":
                    initAdmobBannerWithFallback(activity, llBanner, adsize);
                    break;
                case "4":
                    initFacebookBannerWithFallback(activity,llBanner,adsize);
                    break;
                case "5":
                    Log.d(LOGTAG, "ShowBanner:5 "+AdPrefs.getAllBannerLoadCount(activity));
                    // Parity of the all-banner count picks the first network. Every init bumps
                    // that count, so a count of 3 tries Facebook first and the next call sees 4
                    // and tries AdMob first. A fallback load bumps the count as well, so a
                    // failed-then-recovered call advances it by two and the next call keeps the
                    // same first choice.
                    if (AdPrefs.getAllBannerLoadCount(activity) % 2 != 0) {
                        initFacebookBannerWithFallback(activity,llBanner,adsize);
                    }else{
                        initAdmobBannerWithFallback(activity, llBanner, adsize);
                    }
                    break;
                case "6":
                    Log.d(LOGTAG, "ShowBanner:6 "+AdPrefs.getAllBannerLoadCount(activity));
                    // Same parity rule as sequence 5, but with the non-fallback init methods. No
                    // second network is tried, and the count advances by exactly one per call.
                    if (AdPrefs.getAllBannerLoadCount(activity) % 2 != 0) {
                        initFacebookBanner(activity,llBanner,adsize);
                    }else{
                        initAdmobBanner(activity, llBanner, adsize);
                    }
                    break;
            }
        }
    }



    /**
     * Builds a Facebook AdView sized by the layout type derived from adsize, swaps it into
     * llBanner and starts loading with no listener. Type 1 uses the rectangle placement id and
     * counter, and type 0 uses the banner id and counter. Any other type still gets a 50-high
     * banner but increments neither per-size counter, only the all-banner count.
     */
    public static void initFacebookBanner(Activity activity, LinearLayout llBanner, int adsize) {
        Log.d(LOGTAG, "InitAd_f: ");

        AdView adView;
        // size index: 0 = banner, 1 = rectangle
        switch (AdConfigHelper.getAdLayoutType(adsize)){
            case 1:
                adView = new AdView(activity, AdPrefs.getFbRectangleId(activity), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                AdPrefs.incrementFbRectangleCount(activity);
                break;
            case 0:
                adView = new AdView(activity, AdPrefs.getFbBannerId(activity), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                AdPrefs.incrementFbBannerCount(activity);
                break;
            default:
                adView = new AdView(activity, AdPrefs.getFbBannerId(activity), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                break;
        }

        // Clearing first leaves exactly one ad view in the container, even when showBanner is
        // called again for the same layout.
        llBanner.removeAllViews();
        llBanner.addView(adView);
        adView.loadAd();
        AdPrefs.incrementAllBannerCount(activity);
    }

    /**
     * Same view selection as initFacebookBanner, but the load carries a listener whose onError
     * calls initAdmobBanner with the same arguments. That call removes this Facebook view from
     * llBanner and puts an AdMob view in its place.
     */
    public static void initFacebookBannerWithFallback(Activity activity, LinearLayout llBanner, int adsize)
    {
        Log.d(LOGTAG, "InitAd_f_g: ");

        AdView adView;
        switch (AdConfigHelper.getAdLayoutType(adsize)){
            case 1:
                adView = new AdView(activity, AdPrefs.getFbRectangleId(activity), com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);
                AdPrefs.incrementFbRectangleCount(activity);
                break;
            case 0:
                adView = new AdView(activity, AdPrefs.getFbBannerId(activity), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                AdPrefs.incrementFbBannerCount(activity);
                break;
            default:
                adView = new AdView(activity, AdPrefs.getFbBannerId(activity), com.facebook.ads.AdSize.BANNER_HEIGHT_50);
        }

        llBanner.removeAllViews();
        llBanner.addView(adView);

        AdView.AdViewLoadConfig loadConfig = adView.buildLoadAdConfig()
                .withAdListener(new AdListener()
                {
                    @Override
                    public void onError(Ad ad, AdError adError)
                    {
                        Log.d(LOGTAG, "onError_fb: " + adError.getErrorMessage());
                        // The fallback is the plain AdMob init, which sets no failure listener, so
                        // a second failure ends the chain; it also increments the all-banner count
                        // a second time.
                        initAdmobBanner(activity,llBanner,adsize);
                    }

                    // Loaded, click and impression events need no action, since the view is
                    // already in the layout.
                    @Override
                    public void onAdLoaded(Ad ad)
                    {}

                    @Override
                    public void onAdClicked(Ad ad)
                    {}

                    @Override
                    public void onLoggingImpression(Ad ad)
                    {}
                })
                .build();
        adView.loadAd(loadConfig);
        AdPrefs.incrementAllBannerCount(activity);

    }

    /**
     * Creates a Google AdView, sets its size from the layout type and its unit id from AdPrefs,
     * loads it, then adds it to llBanner. Types 0, 1 and 2 each increment the AdMob banner
     * counter; an unknown type falls back to BANNER without counting.
     */
    public static void initAdmobBanner(Activity activity, LinearLayout llBanner, int adsize) {
        Log.d(LOGTAG, "InitAd_g: ");

        com.google.android.gms.ads.AdView adView1 = new com.google.android.gms.ads.AdView(activity);
        // size index: 0 = banner, 1 = rectangle, 2 = adaptive banner
        switch (AdConfigHelper.getAdLayoutType(adsize)){

            case 0:
                adView1.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                AdPrefs.incrementAdMobBannerCount(activity);
                break;
            case 1:
                adView1.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                AdPrefs.incrementAdMobBannerCount(activity);
                break;
            case 2:
                adView1.setAdSize(getAdaptiveBannerSize(activity));
                AdPrefs.incrementAdMobBannerCount(activity);
                break;
            default:
                adView1.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                break;
        }
        Toast.makeText(activity, AdPrefs.getFbBannerId(activity), Toast.LENGTH_SHORT).show();
        // Size and unit id are both set before loadAd is called, as the Google Mobile Ads SDK
        // requires.
        adView1.setAdUnitId(AdPrefs.getBannerAdId(activity));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        adView1.loadAd(adRequest1);
        AdPrefs.incrementAllBannerCount(activity);

        llBanner.removeAllViews();
        llBanner.addView(adView1);
    }
    /**
     * Same sizing and loading as initAdmobBanner, plus a listener whose failure callback swaps in
     * a plain Facebook banner with the same adsize.
     */
    public static void initAdmobBannerWithFallback(Activity activity, LinearLayout llBanner, int adsize) {
        Log.d(LOGTAG, "InitAd_g_f: ");

        com.google.android.gms.ads.AdView adView1 = new com.google.android.gms.ads.AdView(activity);
        switch (AdConfigHelper.getAdLayoutType(adsize)){

            case 0:
                adView1.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                AdPrefs.incrementAdMobBannerCount(activity);
                break;
            case 1:
                adView1.setAdSize(com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE);
                AdPrefs.incrementAdMobBannerCount(activity);
                break;
            case 2:
                adView1.setAdSize(getAdaptiveBannerSize(activity));
                AdPrefs.incrementAdMobBannerCount(activity);
                break;
            default:
                adView1.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                break;
        }
        adView1.setAdUnitId(AdPrefs.getBannerAdId(activity));
        AdRequest adRequest1 = new AdRequest.Builder().build();
        adView1.loadAd(adRequest1);
        AdPrefs.incrementAllBannerCount(activity);

        llBanner.removeAllViews();
        llBanner.addView(adView1);

        adView1.setAdListener(new com.google.android.gms.ads.AdListener()
        {
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
            {
                super.onAdFailedToLoad(loadAdError);
                Log.d(LOGTAG, "onAdFailedToLoad:ad_mob " + loadAdError.getCause());
                // The plain Facebook init removes this AdMob view from llBanner and loads its own
                // view; that path has no further fallback.
                initFacebookBanner(activity,llBanner,adsize);
            }

            @Override
            public void onAdLoaded()
            {
                super.onAdLoaded();
            }
        });
    }



    /**
     * Converts the screen width from pixels to dp, because the anchored adaptive size expects a dp
     * width. Example: 1080 px at density 2.75 gives 392.7, which the int cast truncates to 392 dp.
     */
    public static com.google.android.gms.ads.AdSize getAdaptiveBannerSize(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // The returned size keeps that width and lets the SDK choose a height suited to the
        // current orientation.
        return com.google.android.gms.ads.AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
    }

}
