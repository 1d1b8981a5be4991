/*
 * Runs one full-screen ad per showAd call and tells the caller through AdFlowListener when the ad
 * has been dismissed or when no ad can be shown. The sequence string from AdPrefs picks Facebook,
 * AdMob, or an alternation between them keyed on the parity of a stored inter count. Load and show
 * callbacks here and in InterstitialCallback may start the other network as a fallback. The
 * manager holds the state these callbacks share: the two ad objects, the listener, the loading
 * dialog, and firstLoad, which limits sequence 5 to one cross-network fallback per flow.
 */
package app.ads2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.PelnoTra.Mojmasti.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import app.ads.AdPrefs;
import app.dialog.LoaderDialog;

public class InterstitialAdManager {
   /**
    * Activity given to the constructor; loaders, callbacks and ad-id lookups read this one.
    */
   public Activity activity;

   public com.facebook.ads.InterstitialAd facebookInterstitial;
   /**
    * Stays null until an AdMob load succeeds; the show paths test for null to decide between
    * showing and loading.
    */
   public InterstitialAd admobInterstitial;
   public AdFlowListener listener;

   public LoaderDialog loadingDialog;
   /**
    * Cleared after the first cross-network fallback in sequence 5, so a second failure ends the
    * flow instead of switching back. showAd resets it to true for sequences 5 and 6.
    */
   public boolean firstLoad = true;
   public static final String LOGTAG ="_ad_config_";

    /**
     * Creates the manager and its Facebook interstitial.
     */
  public InterstitialAdManager(Activity activity) {
    this.activity = activity;
    // Created up front so showAd can call isAdLoaded before any load; loadFacebookInterstitial
    // later replaces it with a fresh instance.
    facebookInterstitial = new com.facebook.ads.InterstitialAd(activity, AdPrefs.getFbInterId(activity));
  }

  public interface AdFlowListener {
    void onAdFlowComplete();
  }

  /**
   * Static so the anonymous callbacks can pass the manager in. It fits a new InterstitialCallback
   * before showing, so dismissal and show failure reach notifyListener and the fallback rules.
   * Does nothing while no AdMob ad is held.
   */
  public static void showAdmobInterstitial(InterstitialAdManager manager) {
    if (manager.admobInterstitial != null) {
      manager.admobInterstitial.setFullScreenContentCallback(new InterstitialCallback(manager));
      manager.admobInterstitial.show(manager.activity);
    }
  }

  /**
   * Displays the ad.
   */
  public void showAd(Activity activity, AdFlowListener listener) {
    Log.d(LOGTAG, "ShowAd:");
    // A new dialog is made on each call, but it only appears on paths that call showLoadingDialog
    // while waiting for a load.
    loadingDialog = new LoaderDialog(activity);
    this.listener = listener;

    ConnectivityManager connectivityManager = (ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    boolean isInternetAvailable = connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    // Only a "false" value, in any case, disables ads here; any other value goes on to the switch.
    // Offline or disabled, the listener is told at once so the caller's flow continues.
    if (!isInternetAvailable || AdPrefs.isAdShown(activity).equalsIgnoreCase("false")) {
      notifyListener();
      return;
    }
    String selectedSequence = AdPrefs.getAdShowSequence(activity);
    switch (selectedSequence){

      // Sequences 1 and 3 start with AdMob. A held ad is shown; otherwise a load begins, and its
      // onAdLoaded shows the ad through showAdmobInterstitial.
      case "1":
      case "3":
        if (admobInterstitial != null) {
          admobInterstitial.show(activity);
        } else {
          loadAdmobInterstitial();
          showLoadingDialog();
        }
        if (admobInterstitial != null) {
          InterstitialCallback interstitialCallback = new InterstitialCallback(this);
          admobInterstitial.setFullScreenContentCallback(interstitialCallback);
          admobInterstitial.show(this.activity);
        }
        break;
      case "2":
      case "4":
        // Sequences 2 and 4 start with Facebook. The listener is attached on both branches so
        // onAdLoaded can show a fresh load and onError can apply the fallback rule.
        if (!facebookInterstitial.isAdLoaded()) {
          loadFacebookInterstitial();
          showLoadingDialog();
        } else {
          facebookInterstitial.show();
        }
        attachFacebookListener();
        break;
      case "5":
      case "6":
        firstLoad = true;
        Log.d(LOGTAG, "select "+AdPrefs.getAdShowSequence(activity)+" :all ad counter "+PreferenceManager.getDefaultSharedPreferences(activity).getLong("key_ad_load_count_all_inter", 0));
        // Even counts start with Facebook and odd counts with AdMob. Example: a count of 4 gives 4
        // % 2 == 0, so Facebook goes first; a count of 5 goes to AdMob.
        if (PreferenceManager.getDefaultSharedPreferences(activity).getLong("key_ad_load_count_all_inter", 0) % 2 == 0) {
          if (facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
            attachFacebookListener();
          } else {
            loadFacebookInterstitial();
            showLoadingDialog();
            attachFacebookListener();
          }
        } else if (admobInterstitial != null) {
            admobInterstitial.show(activity);
        } else {
            loadAdmobInterstitial();
            showLoadingDialog();
        }
        break;
      // Unknown sequences end the flow immediately.
      default:
      notifyListener();
    }

  }

  /**
   * Exit point for the dismissal, failure and no-ad paths; before showAd sets a listener,
   * completion is only logged.
   */
  public final void notifyListener() {
    if (listener != null) {
      listener.onAdFlowComplete();
    } else {
      Log.d(LOGTAG, "ChangeFragment: listener is null ");
    }
  }

  /**
   * Attaches a listener to the Facebook interstitial to deal with its events.
   */
  public final void attachFacebookListener() {
    Log.d(LOGTAG, "Fb_inter_ad_Listener: ");
    InterstitialAdListener adListener = new InterstitialAdListener() {
      @Override
      public void onInterstitialDisplayed(Ad ad) {
      // The loader stays up until the ad is actually on screen.
      dismissLoadingDialog(InterstitialAdManager.this);
      }

      @Override
      public void onInterstitialDismissed(Ad ad) {
      Log.d(LOGTAG, "onInterstitialDismissed:fb ");
        if (AdPrefs.getAdShowSequence(activity).equalsIgnoreCase("5") || AdPrefs.getAdShowSequence(activity).equalsIgnoreCase("6")) {
          // For sequences 5 and 6, the alternation count advances only when a Facebook ad is
          // dismissed, which flips the parity for the next showAd.
          AdPrefs.incrementAllInterCount(activity);
        }
        // Facebook's own counter, read and written directly under its preference key, separate
        // from the AdPrefs counters.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        editor.putLong("key_ad_load_count_fb_inter",
                PreferenceManager.getDefaultSharedPreferences(activity).getLong("key_ad_load_count_fb_inter", 0) + 1);
        editor.apply();
        notifyListener();
        // detach the listener from the Facebook interstitial
        Log.d(LOGTAG, "FB_inter_ad_null_listener: ");
        facebookInterstitial.buildLoadAdConfig().withAdListener(null).build();
      }

      @Override
      public void onError(Ad ad, AdError adError) {
      Log.d(LOGTAG, "onError:fb " + adError.getErrorMessage()+"is first load "+firstLoad);
        // Sequence 4 falls back to AdMob on every Facebook error. Sequence 5 falls back once while
        // firstLoad is true. Every other case, including a second failure in sequence 5, closes
        // the dialog and ends the flow; sequence 6 still advances the count, so the next call
        // tries AdMob first.
        if (AdPrefs.getAdShowSequence(activity).equalsIgnoreCase("4")) { // select admob
          if (admobInterstitial == null) {
            loadAdmobInterstitial();
            showLoadingDialog();
          } else {
            admobInterstitial.show(activity);
          }
        } else if (!firstLoad || !AdPrefs.getAdShowSequence(activity).equalsIgnoreCase("5")) {
          if (AdPrefs.getAdShowSequence(activity).equalsIgnoreCase("6")) {
            AdPrefs.incrementAllInterCount(activity);
          }
          dismissLoadingDialog(InterstitialAdManager.this);
          notifyListener();
          return;
        }else{
          firstLoad = false;
          if (admobInterstitial == null) {
            loadAdmobInterstitial();
            showLoadingDialog();
          } else {
            admobInterstitial.show(activity);
          }
        }
        //select admob
        showAdmobInterstitial(InterstitialAdManager.this);
      }

      @Override
      public void onAdLoaded(Ad ad) {
        // A load started by showAd is shown as soon as it finishes, after the dialog is closed.
        dismissLoadingDialog(InterstitialAdManager.this);
        facebookInterstitial.show();
      }

      @Override
      public void onAdClicked(Ad ad) {
      }

      @Override
      public void onLoggingImpression(Ad ad) {
      }
    };

    facebookInterstitial.buildLoadAdConfig().withAdListener(adListener).build();
  }

  /**
   * Loads Facebook Interstitial.
   */
  public final void loadFacebookInterstitial() {
    // Each load makes a new instance, so a listener attached to the previous one does not carry
    // over; the show paths call attachFacebookListener after this.
    Log.d(LOGTAG, "LoadFb_inter_ad: ");
    facebookInterstitial = new com.facebook.ads.InterstitialAd(activity, AdPrefs.getFbInterId(activity));
    facebookInterstitial.loadAd();
  }

  public final void loadAdmobInterstitial() {
    Log.d(LOGTAG, "LoadAdmob_inter_ad: ");
    AdRequest adRequest = new AdRequest.Builder().build();
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    String storedAdId = prefs.getString("admob_inter", "");
    // In live mode the unit id comes from the stored admob_inter preference; otherwise it comes
    // from the bundled string resource.
    String admobAdId = AdPrefs.isLiveMode(activity).equalsIgnoreCase("true") ? storedAdId : activity.getResources().getString(R.string.google_interstitial_ad_id);
    InterstitialAd.load(activity, admobAdId, adRequest, new InterstitialAdLoadCallback() {
      @Override
      public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        Log.d(LOGTAG, "onAdFailedToLoad: " + loadAdError);
        // Mirrors the Facebook onError rule. Sequence 3 falls back to Facebook, sequence 5 falls
        // back once while firstLoad holds, and other sequences close the dialog and end the flow,
        // with sequence 6 advancing the alternation count.
        if (AdPrefs.getAdShowSequence(activity).equalsIgnoreCase("3")) { // select facebook
            if (facebookInterstitial.isAdLoaded()) {
              facebookInterstitial.show();
            } else {
              loadFacebookInterstitial();
              showLoadingDialog();
            }
        } else if (!firstLoad || !AdPrefs.getAdShowSequence(activity).equalsIgnoreCase("5")) {
          if (AdPrefs.getAdShowSequence(activity).equalsIgnoreCase("6")) {
            AdPrefs.incrementAllInterCount(activity);
          }
          dismissLoadingDialog(InterstitialAdManager.this);
          notifyListener();
          return;
        }else{
          firstLoad = false;
          if (facebookInterstitial.isAdLoaded()) {
            facebookInterstitial.show();
          } else {
            loadFacebookInterstitial();
            showLoadingDialog();
          }
        }
        // select facebook
        attachFacebookListener();
      }

      @Override
      public void onAdLoaded(InterstitialAd interstitialAd) {
        super.onAdLoaded(interstitialAd);
        // Stored so later showAd calls for sequences 1, 3, 5 and 6 find a non-null ad and show it
        // without loading.
        admobInterstitial = interstitialAd;

        showAdmobInterstitial(InterstitialAdManager.this);
      }
    });

  }

  /**
   * Shows loading dialog.
   */
  public final void showLoadingDialog() {
    // No-op until showAd has created the dialog.
    if (loadingDialog != null) {
      loadingDialog.show();
    }

  }

  /**
   * Dismisses loading dialog.
   */
  public static void dismissLoadingDialog(InterstitialAdManager manager) {
    // Static so the anonymous listeners, which sit inside the manager, and InterstitialCallback,
    // which does not, can all pass the manager explicitly.
    if (manager.loadingDialog != null) {
      manager.loadingDialog.dismiss();
    }

  }
}
