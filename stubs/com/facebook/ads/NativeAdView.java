// Stand-in for Facebook Audience Network (not served here): NativeAdView; render gives a plain view
// holding the ad's headline.
package com.facebook.ads;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class NativeAdView extends TextView {
    public NativeAdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public static View render(Context context, NativeAd nativeAd) {
        NativeAdView view = new NativeAdView(context);
        view.setText(nativeAd.getAdvertiserName());
        return view;
    }
}
