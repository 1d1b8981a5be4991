/*
 * Reacts to the AdMob load outcome for one AdMobNativeLoader. On failure it passes "message code"
 * to the loader's callback when one is set. On success it puts the view AdMobLoadedListener stored
 * in loader.adView into the container.
 */
package app.ads2;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.util.Objects;

public class AdMobNativeListener extends AdListener {
    public final AdMobNativeLoader loader;

    public AdMobNativeListener(AdMobNativeLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        Objects.requireNonNull(loader);
        Log.d("_AdMobNativeAdClass_", "onAdFailedToLoad: ");

        if (loader.callback != null)
            loader.callback.onLoadError(adError.getMessage() + " " + adError.getCode());
    }

    @Override
    public void onAdLoaded() {
        super.onAdLoaded();
        Objects.requireNonNull(loader);
        Log.d("_AdMobNativeAdClass_", "onAdLoaded: ");

        // Clearing first means a reload replaces the old ad instead of stacking a second one.
        loader.container.removeAllViews();
        loader.container.addView(loader.adView);
    }
}
