/*
 * Shows a tabbed pager with one tab per status folder found in external storage, plus a native ad
 * and a button that opens the messaging app. onStart builds the tab titles once per created view,
 * adding the first title unconditionally and each other title only when its folder exists. It then
 * hands the titles to TitledFragmentPagerAdapter and links the tabs to the pager. isPathsLoaded,
 * reset in onCreateView, keeps later onStart calls from adding the titles twice.
 */
package app.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ads2.NativeAdLoader;
import app.feed.TitledFragmentPagerAdapter;
import app.network.ApiClient;

import com.PelnoTra.Mojmasti.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StatusFragment extends Fragment {
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public TitledFragmentPagerAdapter pagerAdapter;
    /**
     * Holds tab titles taken from ApiClient, not paths; the adapter gets one page per entry.
     */
    public List<String> statusPaths;
    public boolean isPathsLoaded = false;
    public LinearLayout adContainer;
    public Context context;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        viewPager = view.findViewById(R.id.viewPager);
        tabLayout = view.findViewById(R.id.tabs);
        // Keeps up to five pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(5);
        statusPaths = new ArrayList<>();
        // A new view gets its tabs again in onStart.
        isPathsLoaded = false;
        view.findViewById(R.id.wa).setOnClickListener(new OpenWhatsAppListener());
        this.adContainer = view.findViewById(R.id.ll_ad_setting);
        new NativeAdLoader().showAd(getActivity(), this.adContainer, 1);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Later onStart calls on the same view skip this block, so the titles and adapter are
        // built only once.
        if (!isPathsLoaded) {
            String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
            new File(externalStorageDirectory + "/WhatsApp/Media/.Statuses/");
            // This first title is added whether or not its folder exists, so the pager always has
            // at least one tab.
            statusPaths.add(ApiClient.whatsAppName);
            String str = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "WhatsApp Business/Media/.Statuses/";
            StringBuilder sb = new StringBuilder();
            sb.append(str);
            sb.append("/");
            // The appended "/" doubles the trailing separator already in str; java.io.File
            // normalizes repeated separators, so the check still tests the folder itself.
            if (new File(sb.toString()).exists()) {
                statusPaths.add(ApiClient.businessAppName);
            }
            String str2 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "parallel_lite/0/WhatsApp/Media/.Statuses/";
            StringBuilder sb2 = new StringBuilder();
            sb2.append(str2);
            sb2.append("/");
            if (new File(sb2.toString()).exists()) {
                statusPaths.add(ApiClient.appLabel);
            }
            String str3 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "parallel_intl/0/WhatsApp/Media/.Statuses/";
            StringBuilder sb3 = new StringBuilder();
            sb3.append(str3);
            sb3.append("/");
            if (new File(sb3.toString()).exists()) {
                statusPaths.add(ApiClient.appTitle);
            }
            String str4 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "GBWhatsApp/Media/.Statuses/";
            StringBuilder sb4 = new StringBuilder();
            sb4.append(str4);
            sb4.append("/");
            if (new File(sb4.toString()).exists()) {
                statusPaths.add(ApiClient.gbWhatsAppName);
            }
            String str5 = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "DualApp/WhatsApp/Media/.Statuses/";
            StringBuilder sb5 = new StringBuilder();
            sb5.append(str5);
            sb5.append("/");
            if (new File(sb5.toString()).exists()) {
                statusPaths.add(ApiClient.dualWhatsAppAlias);
            }
            // This path is fixed rather than built from the external storage root.
            String str6 = "/storage/emulated/999/WhatsApp/Media/.Statuses/";
            if (new File(str6).exists()) {
                statusPaths.add(ApiClient.dualWhatsAppName);
            }
            // The pages are created through the activity's fragment manager, not this fragment's
            // child manager.
            pagerAdapter = new TitledFragmentPagerAdapter(getActivity().getSupportFragmentManager(), statusPaths);
            viewPager.setAdapter(pagerAdapter);
            tabLayout.setupWithViewPager(viewPager);
            isPathsLoaded = true;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {
            // Kept for OpenWhatsAppListener, which needs a Context to start the app.
            this.context = context;
        }
    }

    public class OpenWhatsAppListener implements View.OnClickListener {
        public OpenWhatsAppListener() {
        }

        @Override
        public void onClick(View view) {
            openWhatsApp(context);
        }

        private void openWhatsApp(Context context) {
            try {
                // getLaunchIntentForPackage returns null when the package is not installed, and
                // then the click does nothing.
                Intent launchIntentForPackage = context.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
                if (launchIntentForPackage != null) {
                    launchIntentForPackage.addCategory("android.intent.category.LAUNCHER");
                    context.startActivity(launchIntentForPackage);
                }
            } catch (ActivityNotFoundException e) {
                // WhatsApp cannot be launched; nothing to do
            }
        }
    }
}
