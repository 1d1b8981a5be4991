package app.ads2;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

// Falls back to a Facebook native ad when the AdMob native ad fails to load.
public final class AdErrorFallback implements AdMobNativeLoader.LoadErrorCallback {
    public final Activity activity;
    public final LinearLayout layout;
    public final int adType;

    public AdErrorFallback(Activity activity, LinearLayout layout, int adType) {
        this.activity = activity;
        this.layout = layout;
        this.adType = adType;
    }

    /**
     * Called when the AdMob request fails. The Facebook attempt that follows has no fallback of
     * its own.
     */
    @Override
    public void onLoadError(String msg) {
        Log.d("_Ad_config_native_", "OnAdError:" + "admob native " + msg);
        NativeAdLoader.loadFacebookAd(activity, layout, adType);
    }
}
