// Stand-in for the Google Mobile Ads SDK (not served here): a loaded native ad with plain content,
// a headline only; the optional assets are absent.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    public final MediaContent mediaContent = new MediaContent();

    public String getHeadline() {
        return "Test ad";
    }

    public MediaContent getMediaContent() {
        return mediaContent;
    }

    public String getCallToAction() {
        return null;
    }

    public Image getIcon() {
        return null;
    }

    public Double getStarRating() {
        return null;
    }

    public String getAdvertiser() {
        return null;
    }

    public void destroy() {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
