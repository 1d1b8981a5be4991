// Stand-in for the Google Mobile Ads SDK (not served here): banner AdView, a plain view that shows
// "Ad" once loaded. A load answers later on the main looper; an empty ad unit id gives no fill.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    public AdSize adSize = AdSize.BANNER;
    public String adUnitId;
    public AdListener adListener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                if (adListener != null) adListener.onAdFailedToLoad(LoadAdError.NO_FILL);
                return;
            }
            setMinHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
            setText("Ad");
            if (adListener != null) adListener.onAdLoaded();
        });
    }
}
