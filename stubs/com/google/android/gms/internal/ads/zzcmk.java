// Stand-in for a Google Mobile Ads SDK internal (not served here) that StringHelper calls: a client
// holding a zzcct result.
package com.google.android.gms.internal.ads;

public class zzcmk {
    public final zzcct result = new zzcct();

    public static zzcmk zzD(zzcmk client) {
        return client;
    }

    public zzcct zzc() {
        return result;
    }
}
