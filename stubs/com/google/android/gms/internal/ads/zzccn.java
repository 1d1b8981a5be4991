// Stand-in for a Google Mobile Ads SDK internal (not served here) that StringHelper calls: a logger.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class zzccn {
    public static void zzg(String message, Throwable throwable) {
        Log.e("Ads", message, throwable);
    }
}
