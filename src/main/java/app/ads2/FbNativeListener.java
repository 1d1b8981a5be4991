package app.ads2;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.PelnoTra.Mojmasti.MainActivity.AdDismissCallback;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeAdView;

import java.util.Objects;

/**
 * Renders a Facebook native ad into FbNativeLoader's container. On error it may show the AdMob
 * exit dialog instead.
 */
public class FbNativeListener implements NativeAdListener {

    public final FbNativeLoader owner;
    public final int adType;

    public FbNativeListener(FbNativeLoader owner, int adType) {
        this.owner = owner;
        this.adType = adType;
    }


    @Override
    public void onError(Ad ad, AdError adError) {
        // Native ad failed to load
        if (owner.callback != null) {
            // The callback must be an AdDismissCallback; any other FbAdCallback implementation
            // throws ClassCastException here.
            AdDismissCallback cb = (AdDismissCallback) owner.callback;
            // The dialog opens only if alreadyShown is false, and this listener never sets that
            // flag.
            if (!cb.alreadyShown){
                cb.mainActivity.showAdMobExitDialog(true);
            }
        }
    }


    @Override
    public void onAdLoaded(Ad ad) {
        Objects.requireNonNull(owner);
        Log.d("_fb_native_ad_class_", "onAdLoaded: ");

        // Native ad is loaded and ready to be displayed

        // Inflate Native Ad into Container

        View view = NativeAdView.render(owner.context, owner.nativeAd);

        // Heights are in pixels: type 1 gets 400, type 2 gets 500 and type 3 gets 600. Any other
        // type fills the parent.
        owner.container.removeAllViews();
        //add style layout of this ad
        if (adType == 1)
            owner.container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 400));
        else if (adType == 2)
            owner.container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 500));
        else if (adType == 3)
            owner.container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 600));
        else
            owner.container.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    }

    @Override
    public void onAdClicked(Ad ad) {
        // Native ad clicked

        Objects.requireNonNull(owner);
        Log.d("_fb_native_ad_class_", "onAdClicked: ");

    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Native ad impression
        Objects.requireNonNull(owner);
        Log.d("_fb_native_ad_class_", "onLoggingImpression: ");
    }

    @Override
    public void onMediaDownloaded(Ad ad) {
        // Native ad finished downloading all assets
    }
}
