/*
 * Starts up the application: it initialises the two ad SDKs, creates the AppOpenManager, sets the
 * upload namespace and installs a VM policy. No reference to the AppOpenManager is kept, because
 * its constructor registers it with the application and the process lifecycle.
 */
package com.PelnoTra.Mojmasti.util;

import android.os.StrictMode;

import base.app.BaseApplication;

import com.PelnoTra.Mojmasti.adclass.AppOpenManager;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.MobileAds;

import net.gotev.uploadservice.UploadService;

public class AppController extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);
        AudienceNetworkAds.initialize(this);
        new AppOpenManager(this);
        UploadService.NAMESPACE = "MyUltronApp";
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        // A builder with no detect or penalty options gives a policy that checks nothing.
        StrictMode.setVmPolicy(builder.build());

    }
}
