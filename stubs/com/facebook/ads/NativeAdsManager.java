// Stand-in for Facebook Audience Network (not served here): NativeAdsManager. loadAds answers later
// on the main looper (no fill when the placement id is empty); once loaded, nextNativeAd gives
// plain NativeAds.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class NativeAdsManager {
    public final Context context;
    public final String placementId;
    public Listener listener;
    public boolean loaded;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = !TextUtils.isEmpty(placementId);
            if (listener == null) return;
            if (loaded) listener.onAdsLoaded();
            else listener.onAdError(AdError.NO_FILL);
        });
    }

    /** null until loadAds has succeeded. */
    public NativeAd nextNativeAd() {
        return loaded ? new NativeAd(context, placementId) : null;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError error);
    }
}
