package app.fragment;

import app.ads2.InterstitialAdManager;

public class MediaLoadCallback implements InterstitialAdManager.AdFlowListener {

    public final CategoryFragment fragment;

    public MediaLoadCallback(CategoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onAdFlowComplete() {
        // Starts the viewer intent that MediaItemTouchListener stored before the ad flow began.
        fragment.startActivity(fragment.playIntent);
    }
}
