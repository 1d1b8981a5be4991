// Stand-in for a Google Mobile Ads SDK internal (not served here) that StringHelper calls: a null
// check.
package com.google.android.gms.internal.ads;

public class zzgdw {
    public static <T> T zzb(T value) {
        if (value == null) throw new NullPointerException();
        return value;
    }
}
