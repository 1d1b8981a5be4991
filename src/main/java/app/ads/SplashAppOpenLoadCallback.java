/*
 * Handles loading the app open ad for the splash screen. On success it attaches the activity's
 * fullScreenCallback and shows the ad at once. On failure it logs the error message and calls
 * openMainAfterDelay(3L).
 */
package app.ads;

import android.util.Log;

import com.PelnoTra.Mojmasti.SplashActivity;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class SplashAppOpenLoadCallback extends AppOpenAd.AppOpenAdLoadCallback {
    public final SplashActivity activity;

    public SplashAppOpenLoadCallback(SplashActivity splashActivity){
        this.activity = splashActivity;
    }
    @Override
    public void onAdLoaded(AppOpenAd ad) {
        super.onAdLoaded(ad);
        // The callback must be set before show() so that dismissal and show failures reach the
        // activity's handler.
        ad.setFullScreenContentCallback(activity.fullScreenCallback);
        ad.show(activity);
    }
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.d(activity.logTag, "onAdFailedToLoad: "+loadAdError.getMessage());
        activity.openMainAfterDelay(3L);
    }

}
