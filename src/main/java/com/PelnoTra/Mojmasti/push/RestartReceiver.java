package com.PelnoTra.Mojmasti.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.content.ContextCompat;

/**
 * Registered by FileObserverService for "RestartService" just before it goes away; starts the
 * service again the way it is first started.
 */
public class RestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent serviceIntent = new Intent(context, FileObserverService.class);
        serviceIntent.setAction("foregroundservice.action.startforeground");
        // startForegroundService on O and later, startService before.
        ContextCompat.startForegroundService(context, serviceIntent);
    }
}
