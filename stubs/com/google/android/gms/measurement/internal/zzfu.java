// Stand-in for a Google measurement internal (not served here) that StringHelper calls:
// zzau().zzb().zza(message) logs the message at info level.
package com.google.android.gms.measurement.internal;

import android.util.Log;

public class zzfu {
    public zzfu zzau() {
        return this;
    }

    public zzfu zzb() {
        return this;
    }

    public void zza(String message) {
        Log.i("Measurement", message);
    }
}
