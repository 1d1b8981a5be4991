// Stand-in for Facebook Audience Network (not served here): banner AdView, a plain view that shows
// "Ad" once loaded. A load answers later on the main looper; an empty placement id gives no fill.
// withAdListener sets the listener on the ad itself.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    public final String placementId;
    public final AdSize adSize;
    public AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
        setGravity(Gravity.CENTER);
    }

    public AdViewLoadConfig buildLoadAdConfig() {
        return new AdViewLoadConfig();
    }

    public void loadAd(AdViewLoadConfig config) {
        loadAd();
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(placementId)) {
                if (listener != null) listener.onError(this, AdError.NO_FILL);
                return;
            }
            setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
            setText("Ad");
            if (listener != null) listener.onAdLoaded(this);
        });
    }

    /** The load config and its builder in one. */
    public class AdViewLoadConfig {
        public AdViewLoadConfig withAdListener(AdListener adListener) {
            listener = adListener;
            return this;
        }

        public AdViewLoadConfig build() {
            return this;
        }
    }
}
