/*
 * Runs the app's main screen: a ViewPager whose pages 0 to 4 are chosen from a bottom navigation
 * bar, and an exit dialog that carries a native ad. onCreate connects pager and bar through the
 * two inner listeners, so each drives the other. It also sets ApiClient.downloadDirectory before
 * calling ApiClient.init, and starts a foreground file-watching service when the saved "service"
 * value is "on". onStart keeps two day-count timestamps in preferences and clears the cache on one
 * of them. Back presses go to an interstitial ad manager. The two exit-dialog methods share one
 * lazily built Dialog and the adLoader and fbAdLoader fields.
 */
package com.PelnoTra.Mojmasti;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.AudienceNetworkAds;
import com.PelnoTra.Mojmasti.push.FileObserverService;
import com.facebook.ads.NativeAd;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.ads.AdPrefs;
import app.ads.AdSequenceRunner;
import app.ads2.AdMobNativeLoader;
import app.ads2.FbNativeListener;
import app.ads2.FbNativeLoader;
import app.ads2.InterstitialAdManager;
import app.dialog.LoaderDialog;
import app.main.core.feed.FeedPagerAdapter;
import app.network.ApiClient;

import java.io.File;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {

    /**
     * Menu item checked by the last page change. It is null until the first change, and in that
     * case onPageSelected unchecks item 0 instead.
     */
    public MenuItem selectedMenuItem;
    public BottomNavigationView bottomNavigation;
    public ViewPager viewPager;

    public SharedPreferences prefs;
    /**
     * Preference key holding an epoch-millisecond time written by onStart. A missing value reads
     * as ZERO, so the first start sees a gap of decades and writes it.
     */
    public String lastUpdateKey = "updatt";
    public final static int ZERO = 0;

    public String logTag = "_Main_activity_";
    public int backPressState;

    /**
     * Built on the first call to either exit-dialog method and reused after that; each call binds
     * fresh click listeners to the same views.
     */
    public Dialog exitDialog;
    /**
     * Set only when ads are enabled and the device is online. Otherwise they stay null or keep a
     * loader from an earlier call, so every use first checks for null.
     */
    public AdMobNativeLoader adLoader=null;
    public FbNativeLoader fbAdLoader=null;
    public Context context;

    static {
        // Reads ApiClient so that its static state gets initialised
        String reportUrl = ApiClient.reportUrl;
    }

    @Override
    public void onBackPressed() {
        backPressState = 12;
        // super.onBackPressed is not called here. The exit-dialog buttons call it directly when
        // the activity should close.
        new InterstitialAdManager(this).showAd(this, new AdSequenceRunner(this));
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;

        // The same package-named preference file is read by ZoomImageVideo.
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeps up to four pages on each side alive, so with the five pages the navigation switch
        // uses, every page stays in memory.
        viewPager.setOffscreenPageLimit(4);
        viewPager.setAdapter(new FeedPagerAdapter(getSupportFragmentManager(), this));

        bottomNavigation = (BottomNavigationView) findViewById(R.id.navigation);
        bottomNavigation.setOnNavigationItemSelectedListener(new NavigationItemListener());


        new LoaderDialog(context);
        viewPager.addOnPageChangeListener(new PageChangeListener());


        // The default folder is named after the app_name string inside the public Pictures
        // directory. A path saved under "storage_chooser_path" replaces it.
        String baseDownloadPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)+"/"+getResources().getString(R.string.app_name);
        ApiClient.downloadDirectory = prefs.getString("storage_chooser_path", baseDownloadPath);
        File dir = new File(ApiClient.downloadDirectory);
        // mkdirs also creates missing parents. Its result is ignored, so an existing or
        // uncreatable folder is not reported.
        dir.mkdirs();

        ApiClient.init(this);

        String root = Environment.getExternalStorageDirectory().getAbsolutePath();
        File myDir = new File(root + "/WhatsApp/Media/.Statuses/");

        // mkdir creates only the last folder, so nothing is made when its parent folders are
        // absent.
        if (!myDir.isDirectory()) {
            myDir.mkdir();
        }
        // A missing key reads as "off", so the service starts only after "on" has been saved.
        if (prefs.getString("service", "off").equals("on")) {
            ContextCompat.startForegroundService(this, new Intent(this, FileObserverService.class).setAction("foregroundservice.action.startforeground"));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AudienceNetworkAds.initialize(this);

        Calendar c = Calendar.getInstance();
        long lp = prefs.getLong(lastUpdateKey, ZERO);
        TimeUnit tm = TimeUnit.DAYS;
        // Counts whole days, truncated. For example, 10 days and 23 hours gives 10, which does not
        // pass the check below.
        int dif = (int) tm.convert(c.getTimeInMillis() - lp, TimeUnit.MILLISECONDS);
        Log.d("ASD", lp + "-Days Diffrent--}" + dif);
        // When more than 10 whole days have passed, the stored time is reset to now and the count
        // starts again.
        if (dif > 10) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong(lastUpdateKey, c.getTimeInMillis());
            editor.apply();

        }
        //Clear Cache
        Calendar cpr = Calendar.getInstance();
        long lpr = prefs.getLong("dtt", ZERO);
        TimeUnit tmr = TimeUnit.DAYS;
        int difr = (int) tmr.convert(cpr.getTimeInMillis() - lpr, TimeUnit.MILLISECONDS);
        Log.d("ASD", lpr + "-Days Diffrent--}" + difr);
        // After at least 6 whole days the cache tree is deleted. The "dtt" stamp is renewed even
        // if deletion threw or returned false, so a failed clear waits another cycle.
        if (difr > 5) {
            try {
                // deleteRecursively also removes the cache directory itself once it is empty, not
                // just its contents.
                deleteRecursively(getCacheDir());
            } catch (Exception e) {
            }
            SharedPreferences.Editor editor1 = prefs.edit();
            editor1.putLong("dtt", cpr.getTimeInMillis());
            editor1.apply();
        }
    }

    public void rateUs() {
        // The package name is appended directly to the rate_us_link string, so that string has to
        // end where an app id goes.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(context.getResources().getString(R.string.rate_us_link) + context.getPackageName()));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    // When setting up viewPager
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // Unchecks the item from the previous change. Before any change none is remembered, so
            // item 0 is cleared.
            if (selectedMenuItem != null) {
                selectedMenuItem.setChecked(false);
            } else {
                bottomNavigation.getMenu().getItem(0).setChecked(false);
            }

            Log.d("page", "onPageSelected: " + position);
            // The page position is used directly as the menu index, so page order must match the
            // order of the menu items.
            bottomNavigation.getMenu().getItem(position).setChecked(true);
            selectedMenuItem = bottomNavigation.getMenu().getItem(position);

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

    }

    // When selecting an item
    public class NavigationItemListener implements BottomNavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            // Maps each menu id to page 0 to 4. An id not listed leaves the page unchanged.
            switch (item.getItemId()) {
                case R.id.status:
                    viewPager.setCurrentItem(0);
                    break;


                case R.id.status_saver:
                    viewPager.setCurrentItem(1);
                    break;



                case R.id.ring:
                    viewPager.setCurrentItem(2);
                    break;

                case R.id.image:
                    viewPager.setCurrentItem(3);
                    break;


                case R.id.song:
                    viewPager.setCurrentItem(4);
                    break;
            }
            // Returning false tells the bar not to mark the tapped item itself. The check mark
            // comes from onPageSelected when setCurrentItem actually changes the page.
            return false;
        }
    }

    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

        // False when there is no active network or the active one is not connected.
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Deletes depth-first, removing children before their folder. The first failure stops the walk
     * and returns false, so later siblings stay in place. It returns false for null and for a path
     * that is neither a file nor a folder, such as one that does not exist.
     */
    public boolean deleteRecursively(File dir) {
        if (dir!=null && dir.isDirectory())
        {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++)
            {
                boolean success = deleteRecursively(new File(dir, children[i]));
                if (!success)
                {
                    return false;
                }
            }
            return dir.delete();
        }

        else if(dir!= null && dir.isFile()) return dir.delete();
        else return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return true;
    }



    /**
     * Each call re-binds the buttons. When ads are enabled and the device is online, it also
     * creates a new AdMob loader for the placeholder and loads it 100 ms later. When fb is false,
     * a load error opens showFacebookExitDialog with fb set to true.
     */
    public final void showAdMobExitDialog(final boolean fb) {
        Log.d(logTag, "ShowAdMobExitDialog: ");
        if (exitDialog == null) {
            exitDialog = new Dialog(this);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exitDialog.setContentView(R.layout.dialog_exit);
            // Not cancelable, so the back key and outside taps leave it open; only the three
            // buttons below close it.
            exitDialog.setCancelable(false);
        }

        FrameLayout adContainer = (FrameLayout) exitDialog.findViewById(R.id.fl_ad_placeholder);
        String isShown = AdPrefs.isAdShown(MainActivity.this);
        // AdPrefs.isAdShown returns a string, and it is matched against "true" ignoring case. When
        // this check fails, adLoader keeps whatever it held before.
        if (isShown.equalsIgnoreCase("true") && isNetworkConnected()) {
            adLoader=new AdMobNativeLoader(this, adContainer, new AdMobNativeLoader.LoadErrorCallback() {
                @Override
                public void onLoadError(String errorMessage) {
                    if (!fb) {
                        showFacebookExitDialog(true);
                    }
                }
            });
        }

        try {
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        exitDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close only hides the dialog and releases the ad; the activity stays open.
                exitDialog.cancel();
                AdMobNativeLoader adLoader1 = adLoader;
                if (adLoader1 != null) {
                    adLoader1.destroyAd();
                }
            }
        });

        exitDialog.findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.cancel();
                AdMobNativeLoader adLoader1 = adLoader;
                if (adLoader1 != null) {
                    adLoader1.destroyAd();
                }
                // Calls the framework's back handling directly. This skips this class's override,
                // so no interstitial is requested again and the activity closes.
                MainActivity.super.onBackPressed();
            }
        });

        // Runs on the calling thread's Handler 100 ms after the call. The banner count rises even
        // when no loader was created.
        final Runnable r = new Runnable() {
            public void run() {
                AdMobNativeLoader adLoader1 = adLoader;
                if (adLoader1 != null) {
                    adLoader1.loadAd(1);
                }
                AdPrefs.incrementAllBannerCount(MainActivity.this);
            }
        };
        exitDialog.findViewById(R.id.tv_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.cancel();
                // Rating opens the store link and then also closes this activity.
                rateUs();
                AdMobNativeLoader adLoader1 = adLoader;
                if (adLoader1 != null) {
                    adLoader1.destroyAd();
                }
                MainActivity.super.onBackPressed();
            }
        });

        Handler h = new Handler();
        h.postDelayed(r, 100);

        // The guard avoids showing an already visible dialog, for example when a fallback call
        // reuses it.
        if (!exitDialog.isShowing())
            exitDialog.show();
    }

    /**
     * Same layout and flow as the AdMob variant. A load error falls back to it unless fb is set.
     */
    public final void showFacebookExitDialog(final boolean fb) {
        Log.d(logTag, "ShowFbExitDialog: ");
        if (exitDialog == null) {
            exitDialog = new Dialog(this);
            exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            exitDialog.setContentView(R.layout.dialog_exit);
            exitDialog.setCancelable(false);
        }

        FrameLayout adContainer = (FrameLayout) exitDialog.findViewById(R.id.fl_ad_placeholder);
        String isShown = AdPrefs.isAdShown(MainActivity.this);
        if (isShown.equalsIgnoreCase("true") && isNetworkConnected()) {

            // The callback carries this activity and the fb flag into the loader.
            fbAdLoader = new FbNativeLoader(this, adContainer, new AdDismissCallback(this, fb));
        }
        try {
            exitDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Unlike the AdMob variant, close releases no ad.
        exitDialog.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.cancel();
            }
        });

        exitDialog.findViewById(R.id.tv_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.cancel();
                MainActivity.super.onBackPressed();
            }
        });

        final Runnable r = new Runnable() {
            public void run() {
                // Builds a new NativeAd from the loader's context and the placement id in AdPrefs.
                // It stores the ad on the loader, replacing any earlier one, and starts loading
                // with an FbNativeListener bound to that loader.
                FbNativeLoader loader = MainActivity.this.fbAdLoader;
                if (loader != null) {
                    Context adContext = loader.context;
                    NativeAd ad = new NativeAd(adContext, AdPrefs.getFbNativeId(adContext));
                    loader.nativeAd = ad;
                    ad.loadAd(ad.buildLoadAdConfig().withAdListener(new FbNativeListener(loader, 1)).build());
                }
                AdPrefs.incrementAllBannerCount(MainActivity.this);
            }
        };

        exitDialog.findViewById(R.id.tv_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitDialog.cancel();
                rateUs();
                // Releases the AdMob loader, which may still be set from an earlier AdMob exit
                // dialog.
                AdMobNativeLoader adLoader1 = adLoader;
                if (adLoader1 != null) {
                    adLoader1.destroyAd();
                }
                MainActivity.super.onBackPressed();
            }
        });

        Handler h = new Handler();
        h.postDelayed(r, 100);
        if (!exitDialog.isShowing())
            exitDialog.show();
    }

    /**
     * The Facebook exit dialog's callback. FbNativeListener reads it on a load error and shows
     * the AdMob dialog unless alreadyShown.
     */
    public static class AdDismissCallback implements FbNativeLoader.FbAdCallback {
        /**
         * Copied from the fb argument of showFacebookExitDialog.
         */
        public boolean alreadyShown;
        public MainActivity mainActivity;

        public AdDismissCallback(MainActivity mainActivity, boolean alreadyShown) {
            this.mainActivity = mainActivity;
            this.alreadyShown = alreadyShown;
        }

        @Override
        public void onLoadError(String errorMessage) {
        }

        @Override
        public void onAdLoaded() {
        }
    }
}
