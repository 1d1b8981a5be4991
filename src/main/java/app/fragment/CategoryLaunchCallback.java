package app.fragment;

import app.ads2.InterstitialAdManager;

public class CategoryLaunchCallback implements InterstitialAdManager.AdFlowListener {

    public final MyStatusFragment fragment;

    public CategoryLaunchCallback(MyStatusFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdFlowComplete() {
        // Starts the category intent that CategoryListAdapter stored once the ad flow ends.
        fragment.startActivity(fragment.launchIntent);
    }
}
