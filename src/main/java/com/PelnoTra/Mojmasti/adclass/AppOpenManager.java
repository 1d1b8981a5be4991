/*
 * Shows an app-open ad when the whole process comes back to the foreground, and loads one when
 * none is held. The constructor registers this object twice: for activity callbacks, which keep
 * currentActivity pointing at the latest started or resumed activity, and as a process lifecycle
 * observer whose ON_START runs onStart. onStart checks the stored flag, then either shows the held
 * ad over currentActivity or calls loadAd, which fills appOpenAd later through its callback. Both
 * paths read currentActivity, so onStart depends on the activity callbacks having already run for
 * the activity coming to the front.
 */
package com.PelnoTra.Mojmasti.adclass;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import app.ads.AdPrefs;
import app.ads2.AppOpenCallback;

import com.PelnoTra.Mojmasti.util.AppController;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {
    /**
     * Holds at most one loaded ad; loadAd returns at once while this is non-null, so a new request
     * goes out only after it has been cleared.
     */
    public AppOpenAd appOpenAd = null;
    public AppOpenAd.AppOpenAdLoadCallback loadCallback;
    public final AppController appController;
    public Activity currentActivity;
    public static boolean isAdShowing = false;

    public AppOpenManager(AppController myApplication) {
        this.appController = myApplication;
        this.appController.registerActivityLifecycleCallbacks(this);
        Log.d("AppOpenManager", "AppOpenManager: ");
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    public void loadAd() {
        if (appOpenAd != null) {
            return;
        }
        // A new callback is built on each call; only success stores the ad, and a failure leaves
        // appOpenAd null so the next onStart asks again.
        loadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(final AppOpenAd ad) {
                super.onAdLoaded(ad);
                appOpenAd = ad;
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
            }
        };
        // With no current activity no request is sent at all, because the ad unit id is read
        // through that activity.
        if (currentActivity != null) {
            AdRequest request = new AdRequest.Builder().build();
            AppOpenAd.load(appController, AdPrefs.getAppOpenAdId(currentActivity), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        String isAdShown = AdPrefs.isAdShown(currentActivity);
        // Only the text "true", in any letter case, enables showing or loading; any other value
        // makes onStart do nothing.
        if (isAdShown.equalsIgnoreCase("true")) {
            // The splash screen never hosts the ad; it only starts the load for the next return.
            if (currentActivity.getLocalClassName().contains("SplashActivity")) {
                loadAd();
                return;
            }
            if (!isAdShowing && appOpenAd != null) {
                Log.d("AppOpenManager", "Will show ad.");
                AppOpenCallback callback = new AppOpenCallback(this);
                // The full-screen callback is attached before show so that it receives the events
                // of this showing.
                appOpenAd.setFullScreenContentCallback(callback);
                appOpenAd.show(currentActivity);
            } else {
                Log.d("AppOpenManager", "Can not show ad.");
                loadAd();
            }
            Log.d("AppOpenManager", "onStart");
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared on every destroy, so a later loadAd sends nothing until another activity starts
        // or resumes.
        currentActivity = null;
    }
}
