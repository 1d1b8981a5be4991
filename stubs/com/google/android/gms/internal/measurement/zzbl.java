// Stand-in for a Google measurement internal (not served here) that StringHelper calls: an enum of
// handlers, read by name().
package com.google.android.gms.internal.measurement;

public enum zzbl {
    zza
}
