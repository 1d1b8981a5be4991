/*
 * Shows the splash layout, then chooses a path by connectivity. Offline, it opens MainActivity
 * after 1.5 seconds. Online, it requests the ad_config URL with a SplashHolder as the JSON
 * listener. That request is registered, numbered and submitted by hand through the networking
 * library's internal queue and executors. Back presses are ignored while the splash is up.
 */
package com.PelnoTra.Mojmasti;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.common.Priority;
import com.androidnetworking.core.ANExecutor;
import com.androidnetworking.core.Core;
import com.androidnetworking.internal.ANRequestQueue;
import com.androidnetworking.internal.InternalRunnable;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.appopen.AppOpenAd;

import app.ads.SplashHolder;

public class SplashActivity extends AppCompatActivity {
    public FullScreenContentCallback fullScreenCallback;
    public AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback;

    public Context context;
    public String logTag = "Splash_activity";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        this.context=this;
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Same online test as MainActivity.isNetworkConnected.
        boolean isNetworkConnected= cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
        Log.d(logTag, "isNetworkConnected: "+isNetworkConnected);

        if (!isNetworkConnected) {
            openMainAfterDelay(1500);
        } else {
            String configUrl = getResources().getString(R.string.ad_config);
            ANRequest.GetRequestBuilder requestBuilder = new ANRequest.GetRequestBuilder<>(configUrl);
            // With HIGH priority the branch below picks the regular network executor; only
            // IMMEDIATE uses the immediate one.
            requestBuilder.mPriority = Priority.HIGH;
            ANRequest request = new ANRequest<>(requestBuilder);
            SplashHolder configListener = new SplashHolder(this);
            request.mResponseType = 2;
            request.mJSONObjectRequestListener = configListener;
            ANRequestQueue requestQueue = ANRequestQueue.getInstance();
            try {
                // A failure here is only logged, and the submit below still runs.
                requestQueue.mCurrentRequests.add(request);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Takes the number from the queue's shared counter, so it keeps rising across
                // requests in the process.
                request.sequenceNumber = requestQueue.mSequenceGenerator.incrementAndGet();
                ANExecutor executor;
                InternalRunnable task;
                if (request.mPriority == Priority.IMMEDIATE) {
                    executor = Core.getInstance().mExecutorSupplier.mImmediateNetworkExecutor;
                    task = new InternalRunnable(request);
                } else {
                    executor = Core.getInstance().mExecutorSupplier.mNetworkExecutor;
                    task = new InternalRunnable(request);
                }
                // The Future from the submit is stored on the request. If any step in this block
                // throws, the error is logged and the request is not sent.
                request.future = executor.submit(task);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Resets the key_ad_load_count_all_inter count to 0 right away, in the default preferences
     * rather than MainActivity's package-named file. After timeOut milliseconds it starts
     * MainActivity and finishes the splash, so back cannot return to it.
     */
    public final void openMainAfterDelay(long timeOut) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putLong("key_ad_load_count_all_inter", 0l);
        editor.apply();
        Handler h = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        };
        h.postDelayed(r, timeOut);
    }

}
