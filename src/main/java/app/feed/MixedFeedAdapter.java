/*
 * Drives a grid that mixes local media files with ad slots. The adapter keeps its own copy of the
 * given list. File entries bind as thumbnails with a video badge and a selection mark, JSONObject
 * entries get the in-house ad layout, and any other entry, such as the "dummy" strings inserted
 * later, becomes a native ad slot. The constructor requests two native ads only if all these hold:
 * the ad sequence setting is not "1", the shown flag is "true", ApiClient.dualAppEnabled is set,
 * storage is not compressed and there are more than nine items. When the ads arrive, placeholders
 * are inserted at indices 9 and 22 and the whole grid is refreshed.
 */
package app.feed;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.AdPrefs;
import app.network.ApiClient;
import app.util.MediaUtils;

import com.PelnoTra.Mojmasti.R;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MixedFeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public Context context;
    /**
     * This is a copy, so inserted placeholders never change the caller's list. It is untyped
     * because it holds File, JSONObject and String entries.
     */
    public List<Object> items;
    public NativeAdsManager adsManager;
    /**
     * Compared against adapter positions on bind, so these refer to positions after any
     * placeholders are inserted.
     */
    public List<Integer> selected;
    /**
     * Files use view type 0, which viewTypeOf returns directly.
     */
    public int viewTypeAd = 2, viewTypeInhouse = 3;

    public MixedFeedAdapter(Context context, List list, boolean isCompressedStorage) {
        this.context = context;
        items = new ArrayList<>();
        items.addAll(list);
        selected = new ArrayList<>();

        if (this.context != null && !AdPrefs.getAdShowSequence(context).equalsIgnoreCase("1")) {
            // Asks for two ads, one for each placeholder index used in AdsLoadListener.
            adsManager = new NativeAdsManager(this.context, AdPrefs.getFbNativeId(context), 2);
            // The listener gets the caller's original list, whose size bounds the insertion loop.
            // It is attached even when loadAds is never called.
            adsManager.setListener(new AdsLoadListener(list));
            String isAdShown = AdPrefs.isAdShown(context);
            // With 10 files and every other condition met, ads load. With 9 files they do not, and
            // the grid shows only files.
            if (isAdShown.equalsIgnoreCase("true") && ApiClient.dualAppEnabled && !isCompressedStorage && list.size() > 9) {
                Log.d("ASD", "Ad Loaded-----" + ApiClient.dualAppEnabled);
                adsManager.loadAds();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType comes from viewTypeOf. Every type other than 2 or 3 gets the media item holder.
        if (viewType == viewTypeAd) {
            NativeAdLayout view = (NativeAdLayout) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_ad_unit, parent, false);
            return new FacebookAdViewHolder(view);
        } else if (viewType == viewTypeInhouse) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.inhous_ad_unit, parent, false);
            return new InhouseAdViewHolder(view);
        } else {
            return new MediaItemViewHolder(LayoutInflater.from(context).inflate(R.layout.mixed_list_item, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return viewTypeOf(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class FacebookAdViewHolder extends RecyclerView.ViewHolder {
        // Fb ads variables
        public NativeAdLayout adView;
        public LinearLayout adChoicesContainer;
        public MediaView adMediaView;
        public MediaView adIconView;
        public TextView adSocialText;
        public TextView adBodyText;
        public TextView adTitleText;
        public TextView sponsoredLabel;
        public Button callToActionButton;

        public FacebookAdViewHolder(@NonNull NativeAdLayout view) {
            super(view);
            adView = view;
            adMediaView = view.findViewById(R.id.native_ad_media);
            adTitleText = view.findViewById(R.id.native_ad_title);
            adBodyText = view.findViewById(R.id.native_ad_body);
            adSocialText = view.findViewById(R.id.native_ad_social_context);
            sponsoredLabel = view.findViewById(R.id.native_ad_sponsored_label);
            callToActionButton = view.findViewById(R.id.native_ad_call_to_action);
            adIconView = view.findViewById(R.id.native_ad_icon);
            adChoicesContainer = view.findViewById(R.id.ad_choices_container);
        }
    }

    public static class InhouseAdViewHolder extends RecyclerView.ViewHolder {

        public TextView adTitle;
        public TextView adBody;
        public ImageView adIcon;
        public ImageView adMedia;
        public Button adCallToAction;

        public InhouseAdViewHolder(@NonNull View view) {
            super(view);
            adTitle = view.findViewById(R.id.native_ad_title);
            adBody = view.findViewById(R.id.native_ad_body);
            adIcon = view.findViewById(R.id.native_ad_icon);
            adMedia = view.findViewById(R.id.native_ad_media);
            adCallToAction = view.findViewById(R.id.native_ad_call_to_action);
        }
    }

    public class MediaItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;
        public ImageView selectedIcon;
        public ImageView playIcon;

        public MediaItemViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.main_img);
            selectedIcon = itemView.findViewById(R.id.selet);
            playIcon = itemView.findViewById(R.id.pl_icon);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Uses the type the holder was created with rather than recomputing it from the list.
        int itemViewType = holder.getItemViewType();
        if (itemViewType == viewTypeAd) {
            if (position >= items.size())
                return;

            NativeAd nextNativeAd = null;
            // Each bind takes the manager's next ad. If the manager is absent or returns null,
            // only the ad choices container is cleared.
            if (adsManager != null)
                nextNativeAd = adsManager.nextNativeAd();

            // Setting the Text
            FacebookAdViewHolder fbHolder = (FacebookAdViewHolder) holder;
            // Cleared first so a recycled holder does not accumulate AdOptionsView children.
            fbHolder.adChoicesContainer.removeAllViews();
            if (nextNativeAd != null) {
                fbHolder.adTitleText.setText(nextNativeAd.getAdvertiserName());
                fbHolder.adBodyText.setText(nextNativeAd.getAdBodyText());
                fbHolder.adSocialText.setText(nextNativeAd.getAdSocialContext());
                fbHolder.sponsoredLabel.setText(R.string.sponsored);
                fbHolder.callToActionButton.setText(nextNativeAd.getAdCallToAction());
                // INVISIBLE keeps the button's space, so the layout does not shift between ads.
                fbHolder.callToActionButton.setVisibility(nextNativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                // Create a AdOptionsView for the ad choices icon
                AdOptionsView adOptionsView = new AdOptionsView(context, nextNativeAd, fbHolder.adView);
                fbHolder.adChoicesContainer.addView(adOptionsView, 0);

                // Register the clickable views for the ad
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(fbHolder.adIconView);
                clickableViews.add(fbHolder.adMediaView);
                clickableViews.add(fbHolder.callToActionButton);

                // Media and icon views are registered with the ad. Only the three views in the
                // list respond to clicks.
                nextNativeAd.registerViewForInteraction(
                        fbHolder.adView,
                        fbHolder.adMediaView,
                        fbHolder.adIconView, clickableViews
                );
            }
        } else if (itemViewType != viewTypeInhouse) {
            if (position >= items.size())
                return;

            // View type 0 is given only to File entries, so this cast matches what viewTypeOf
            // checked.
            final File item = (File) items.get(position);
            MediaItemViewHolder mediaHolder = (MediaItemViewHolder) holder;
            com.bumptech.glide.Glide.with(context)
                    .asBitmap()
                    .load(Uri.fromFile(item))
                    .into(mediaHolder.image);
            // MediaUtils.isVideo decides whether the play badge shows.
            if (MediaUtils.isVideo(item))
                mediaHolder.playIcon.setVisibility(View.VISIBLE);
            else
                mediaHolder.playIcon.setVisibility(View.GONE);

            Log.d("ASD", "Remove Visisble Called");
            // The int position is boxed to an Integer, so contains compares by value against the
            // stored positions.
            if (selected.contains(position)) {
                mediaHolder.selectedIcon.setVisibility(View.VISIBLE);
            } else {
                mediaHolder.selectedIcon.setVisibility(View.GONE);
            }
        }
    }

    public class AdsLoadListener implements NativeAdsManager.Listener {
        /**
         * The caller's original list, not the adapter's copy. Its size limits how far the loop
         * runs.
         */
        public final List items;

        public AdsLoadListener(List items) {
            this.items = items;
        }

        @Override
        public void onAdsLoaded() {
            // Insert ad placeholders at fixed positions
            for (int i = 1; i < this.items.size(); i++) {
                // With 30 original items, "dummy" goes in at 9 and then at 22, giving 32 entries.
                // The second index already counts the first placeholder. With 15 items the loop
                // stops at i = 14, so only index 9 is filled.
                if (i == 9 || i == 22) {
                    // Skips an index that lies beyond the current list, so add never receives an
                    // out-of-range index.
                    if (MixedFeedAdapter.this.items.size() <= i)
                        continue;

                    MixedFeedAdapter.this.items.add(i, "dummy");
                }
            }
            // Insertions shift every later position, so the whole list is rebound.
            notifyDataSetChanged();
        }

        /**
         * A load error leaves the list without placeholders, so the grid shows only files.
         */
        @Override
        public void onAdError(AdError error) {
        }
    }

    public int viewTypeOf(int position) {
        // A position outside the list is reported as the native ad type.
        if (position >= items.size() || position < 0)
            return viewTypeAd;

        if (items.get(position) instanceof File)
            return 0;
        else if (items.get(position) instanceof JSONObject)
            return viewTypeInhouse;
        else
            return viewTypeAd;
    }
}
