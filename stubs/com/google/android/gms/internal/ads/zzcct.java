// Stand-in for a Google Mobile Ads SDK internal (not served here) that StringHelper calls: the
// result object zzcmk gives.
package com.google.android.gms.internal.ads;

public class zzcct {
}
