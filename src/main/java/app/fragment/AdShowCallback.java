/*
 * When the file list adapter reports its ad step, this callback stores the given intent on the
 * owning DownloadFragment. It then shows an interstitial ad whose completion callback starts that
 * intent.
 */
package app.fragment;

import android.content.Intent;
import android.util.Log;

import app.ads2.InterstitialAdManager;
import app.feed.FileListAdapter;

public class AdShowCallback implements FileListAdapter.AdCallback {

    public final DownloadFragment.LoadFilesTask loadTask;

    public AdShowCallback(DownloadFragment.LoadFilesTask task) {
        this.loadTask = task;
    }

    @Override
    public void onAdFinished(Intent intent) {
        DownloadFragment fragment = loadTask.fragment;
        // Stored before the ad is shown so StartActivityCallback can launch it once the ad flow
        // ends.
        fragment.pendingIntent = intent;
        Log.d(fragment.logTag, "ShowAd:AppController not null ");
        InterstitialAdManager adManager = new InterstitialAdManager(fragment.getActivity());
        adManager.showAd(fragment.getActivity(),
                new StartActivityCallback(fragment));
    }
}
