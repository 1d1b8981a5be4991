/*
 * Forwards process lifecycle events to AppOpenManager: ON_START calls its onStart, and every other
 * event is ignored.
 */
package com.PelnoTra.Mojmasti.adclass;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppOpenManager_LifecycleAdapter implements GeneratedAdapter {
    public final AppOpenManager owner;

    public AppOpenManager_LifecycleAdapter(AppOpenManager owner) {
        this.owner = owner;
    }

    @Override
    public void callMethods(LifecycleOwner source, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // The catch-all ON_ANY pass returns straight away because the owner has no handler for it.
        if (onAny) return;
        if (event == Lifecycle.Event.ON_START) {
            // The logger makes sure onStart is delivered only once per event
            if (!hasLogger || logger.approveCall("onStart", 1)) {
                owner.onStart();
            }
        }
    }
}
