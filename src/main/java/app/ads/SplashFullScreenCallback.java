/*
 * Leaves the splash screen once the app open ad ends. Dismissal calls openMainAfterDelay(2L), and
 * a failure to show calls it with 10L; both log under the activity's logTag first. Showing the ad
 * triggers nothing here.
 */
package app.ads;

import android.util.Log;

import com.PelnoTra.Mojmasti.SplashActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class SplashFullScreenCallback extends FullScreenContentCallback {
    public final SplashActivity activity;

    @Override
    public void onAdDismissedFullScreenContent() {
        Log.d(activity.logTag, "onAdDismissedFullScreenContent: ");
        activity.openMainAfterDelay(2L);
    }
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        Log.d(activity.logTag, "onAdFailedToShowFullScreenContent: ");
        activity.openMainAfterDelay(10L);
    }
    public SplashFullScreenCallback(SplashActivity splashActivity){
        this.activity =splashActivity;
    }
    @Override
    public void onAdShowedFullScreenContent() {

    }
}
