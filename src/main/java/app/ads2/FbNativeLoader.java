package app.ads2;

import android.content.Context;
import android.view.ViewGroup;

import com.facebook.ads.NativeAd;

/**
 * all task is going to showing facebook native ad style 1,2,3
 */
public class FbNativeLoader {

    /**
     * FbNativeListener casts its instance to MainActivity.AdDismissCallback.
     */
    public interface FbAdCallback {
        void onLoadError(String errorMessage);
        void onAdLoaded();
    }

    public FbAdCallback callback;
    public Context context;
    /**
     * The constructor does not set this. It must be assigned before FbNativeListener.onAdLoaded
     * renders it.
     */
    public NativeAd nativeAd;
    public ViewGroup container;

    public FbNativeLoader(Context context, ViewGroup container, FbAdCallback callback) {
        this.context = context;
        this.container = container;
        this.callback = callback;
    }

}
