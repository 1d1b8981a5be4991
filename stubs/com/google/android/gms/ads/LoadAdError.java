// Stand-in for the Google Mobile Ads SDK (not served here): LoadAdError; loads here fail only
// with NO_FILL (code 3), when the ad unit id is empty.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public static final LoadAdError NO_FILL = new LoadAdError(3, "No fill.");

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** No underlying cause here. */
    public AdError getCause() {
        return null;
    }
}
