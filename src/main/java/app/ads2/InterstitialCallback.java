/*
 * Receives full-screen events for an AdMob interstitial on behalf of an InterstitialAdManager,
 * reading and changing that manager's shared state. A shown ad closes the loading dialog and
 * advances counters, and a dismissal ends the flow through notifyListener. A show failure applies
 * the same rule as the manager's load callbacks: Facebook for sequence 3, one Facebook attempt for
 * sequence 5, and otherwise the end of the flow.
 */
package app.ads2;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import app.ads.AdPrefs;

public class InterstitialCallback extends FullScreenContentCallback {

  /**
   * Manager whose activity, ad objects, dialog and firstLoad flag this callback uses.
   */
  public final InterstitialAdManager owner;

  public InterstitialCallback(InterstitialAdManager interstitialAdManager) {
    this.owner = interstitialAdManager;
  }

  @Override
  public void onAdDismissedFullScreenContent() {
    super.onAdDismissedFullScreenContent();
    Log.d(InterstitialAdManager.LOGTAG, "onAdDismissedFullScreenContent: ");
    // Dismissal is the normal end of an AdMob flow.
    owner.notifyListener();
  }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
      super.onAdFailedToShowFullScreenContent(adError);
      Log.d(InterstitialAdManager.LOGTAG, "onAdFailedToShowFullScreenContent: " + adError.getMessage());
      // Sequence 3 treats a failed show like a failed load and moves to Facebook.
      if (AdPrefs.getAdShowSequence(owner.activity).equalsIgnoreCase("3"))
        {
          if (owner.facebookInterstitial.isAdLoaded())
            {
              owner.facebookInterstitial.show();
            }
          else
            {
              owner.loadFacebookInterstitial();
              owner.showLoadingDialog();
            }
        }
      else if (owner.firstLoad && AdPrefs.getAdShowSequence(owner.activity).equalsIgnoreCase("5"))
        {
          // Clearing firstLoad here means a later Facebook error ends the flow instead of
          // returning to AdMob.
          owner.firstLoad = false;
          if (owner.facebookInterstitial.isAdLoaded())
            {
              owner.facebookInterstitial.show();
            }
          else
            {
              owner.loadFacebookInterstitial();
              owner.showLoadingDialog();
            }
        }
      else
        {
          // Sequence 6 advances the count even on failure; the AdMob path was taken on an odd
          // count, so the next showAd sees an even count and starts with Facebook.
          if (AdPrefs.getAdShowSequence(owner.activity).equalsIgnoreCase("6"))
            {
              AdPrefs.incrementAllInterCount(owner.activity);
            }
          InterstitialAdManager.dismissLoadingDialog(owner);
          owner.notifyListener();
          return;
        }
      // Both fallback branches need the Facebook listener so the new load shows itself and ends
      // the flow on dismissal.
      owner.attachFacebookListener();
    }

    /**
     * Called when ad showed the full screen content.
     */
    @Override
    public void onAdShowedFullScreenContent() {
      super.onAdShowedFullScreenContent();
      Log.d(InterstitialAdManager.LOGTAG, "onAdShowedFullScreenContent: ");
      InterstitialAdManager.dismissLoadingDialog(owner);
      // For sequences 5 and 6, an AdMob ad moves the alternation count when shown, whereas a
      // Facebook ad moves it when dismissed.
      if (AdPrefs.getAdShowSequence(owner.activity).equalsIgnoreCase("5") || AdPrefs.getAdShowSequence(owner.activity).equalsIgnoreCase("6"))
        {
          AdPrefs.incrementAllInterCount(owner.activity);
        }
      SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(owner.activity).edit();
      // AdMob's own counter, kept under its own preference key.
      editor.putLong("key_ad_load_count_ad_mob_inter",
              PreferenceManager.getDefaultSharedPreferences(owner.activity).getLong("key_ad_load_count_ad_mob_inter", 0) + 1);
      editor.apply();
    }
}
