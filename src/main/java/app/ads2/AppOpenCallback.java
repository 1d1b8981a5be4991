/*
 * Keeps AppOpenManager's state in step with an app-open ad's full-screen lifecycle. Showing sets
 * the static isAdShowing flag; dismissal clears the used ad, clears the flag and requests the next
 * one.
 */
package app.ads2;

import com.PelnoTra.Mojmasti.adclass.AppOpenManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AppOpenCallback extends FullScreenContentCallback {
    public final AppOpenManager manager;

    public AppOpenCallback(AppOpenManager manager) {
        this.manager = manager;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        manager.appOpenAd = null;
        AppOpenManager.isAdShowing = false;
        manager.loadAd();
    }

    /**
     * A failed show leaves appOpenAd and isAdShowing unchanged and requests nothing.
     */
    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    @Override
    public void onAdShowedFullScreenContent() {
        AppOpenManager.isAdShowing = true;
    }
}
