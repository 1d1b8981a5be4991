/*
 * Fills an AdMob native ad view once the SDK delivers a NativeAd. Results go into the shared
 * AdMobNativeLoader. The ad itself is stored in loader.nativeAd so destroyAd can release it. The
 * inflated view is stored in loader.adView, which AdMobNativeListener.onAdLoaded places in the
 * container. The loader's adStyle chooses between the full layout with a media view (style 2) and
 * the small layout without one.
 */
package app.ads2;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.PelnoTra.Mojmasti.R;
import com.google.android.gms.ads.nativead.NativeAd;

import java.util.Objects;

import app.ads.AdPrefs;

public class AdMobLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    public final AdMobNativeLoader loader;

    public AdMobLoadedListener(AdMobNativeLoader loader) {
        this.loader = loader;
    }


    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        // Fails fast with NullPointerException if no loader was given, since every step below
        // reads the loader's fields.
        Objects.requireNonNull(loader);
        Log.d("_AdMobNativeAdClass_", "onNativeAdLoaded: ");

        com.google.android.gms.ads.nativead.NativeAdView adView;
        // This count is also bumped by NativeAdLoader before each request, so a delivered AdMob ad
        // adds to it again. Sequences 5 and 6 pick a network from the count's odd or even value.
        AdPrefs.incrementAllBannerCount(loader.activity);

        loader.nativeAd = ad;

        // Only style 2 inflates the layout with a media view; any other value, for example 1 or 3,
        // gets the small layout.
        if (loader.adStyle == 2) {
            adView = (com.google.android.gms.ads.nativead.NativeAdView) loader.activity.getLayoutInflater()
                    .inflate(R.layout.ad_unified, null);
        } else {
            adView = (com.google.android.gms.ads.nativead.NativeAdView) loader.activity.getLayoutInflater()
                    .inflate(R.layout.ad_unified_small, null);
        }

        loader.adView = adView;

        // Set the media view.
        if (loader.adStyle == 2) {
            // The small layout never gets a media view, so this step and setting the media content
            // below must stay behind the same style 2 check.
            adView.setMediaView(adView.findViewById(R.id.ad_media));
        }

        // Set other ad assets.
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.ad_app_icon));

        adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

        // The headline and mediaContent are guaranteed to be in every NativeAd.
        ((TextView) adView.getHeadlineView()).setText(ad.getHeadline());
        if (loader.adStyle == 2) {
            adView.getMediaView().setMediaContent(ad.getMediaContent());
        }


        // These assets aren't guaranteed to be in every NativeAd, so it's important to
        // check before trying to display them.
        if (ad.getCallToAction() == null) {
            // An asset missing from the ad is hidden with GONE so the layout collapses instead of
            // showing an empty view. A present asset is set VISIBLE explicitly, and the icon,
            // rating and advertiser steps below follow the same pattern.
            adView.getCallToActionView().setVisibility(View.GONE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((TextView) adView.getCallToActionView()).setText(ad.getCallToAction());
        }

        if (ad.getIcon() == null) {
            adView.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(
                    ad.getIcon().getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }

        if (ad.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.GONE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(ad.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (ad.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.GONE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(ad.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }

        // This method tells the Google Mobile Ads SDK that you have finished populating your
        // native ad view with this native ad.
        adView.setNativeAd(ad);

    }

}
