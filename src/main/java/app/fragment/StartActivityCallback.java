/*
 * Ends the interstitial ad flow for DownloadFragment. It dismisses the fragment's loader dialog if
 * it is showing, then starts the intent that AdShowCallback stored in pendingIntent.
 */
package app.fragment;

import android.util.Log;

import app.ads2.InterstitialAdManager;

public class StartActivityCallback implements InterstitialAdManager.AdFlowListener {

    public final DownloadFragment fragment;

    public StartActivityCallback(DownloadFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdFlowComplete() {
        DownloadFragment f = this.fragment;
        Log.d(f.logTag, "ChangeFragment: ");
        // Dismisses only a dialog that is actually on screen.
        if (f.loaderDialog.isShowing()) {
            f.loaderDialog.dismiss();
        }
        f.startActivity(f.pendingIntent);
    }
}
