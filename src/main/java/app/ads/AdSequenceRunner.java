/*
 * Listens for the end of an interstitial ad flow. When the main activity's backPressState is 12,
 * it opens an exit dialog chosen by the stored ad show sequence. Codes 1–4 fix both the dialog
 * kind and its boolean argument. Codes 5 and 6 alternate between the two kinds by the parity of
 * the all-banner load count. Any other value, including an empty one, shows the admob dialog with
 * true.
 */
package app.ads;

import com.PelnoTra.Mojmasti.MainActivity;

import app.ads2.InterstitialAdManager;

public class AdSequenceRunner implements InterstitialAdManager.AdFlowListener{
    public final MainActivity activity;

    @Override
    public void onAdFlowComplete() {
        // For any other backPressState, finishing the ad flow opens no dialog.
        if (activity.backPressState == 12) {
            // the configured sequence picks which exit dialog to show
            switch (AdPrefs.getAdShowSequence(activity.context)) {
                case "1":
                    activity.showAdMobExitDialog(true);
                    break;
                case "2":
                    activity.showFacebookExitDialog(true);
                    break;
                case "3":
                    activity.showAdMobExitDialog(false);
                    break;
                case "4":
                    activity.showFacebookExitDialog(false);
                    break;
                case "5":
                    // An odd count picks the fb dialog. Example: count 3 gives 3 % 2 = 1, so
                    // showFacebookExitDialog(false) runs; count 4 gives 0, so the admob dialog
                    // runs.
                    if (AdPrefs.getAllBannerLoadCount(activity.context) % 2 != 0L) {
                        activity.showFacebookExitDialog(false);
                    } else {
                        activity.showAdMobExitDialog(false);
                    }
                    break;
                case "6":
                    if (AdPrefs.getAllBannerLoadCount(activity.context) % 2 != 0L) {
                        activity.showFacebookExitDialog(true);
                    } else {
                        activity.showAdMobExitDialog(true);
                    }
                    break;
                default:
                    activity.showAdMobExitDialog(true);
                    break;
            }
        }
    }
    public AdSequenceRunner(MainActivity mainActivity){
            this.activity =mainActivity;
    }
}
