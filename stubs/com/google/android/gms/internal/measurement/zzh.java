// Stand-in for a Google measurement internal (not served here) that StringHelper calls: an
// argument-count check.
package com.google.android.gms.internal.measurement;

import java.util.List;

public class zzh {
    public static void zza(String name, int expectedSize, List args) {
        if (args.size() != expectedSize) {
            throw new IllegalArgumentException(name + " expects " + expectedSize + " arguments, got " + args.size());
        }
    }
}
