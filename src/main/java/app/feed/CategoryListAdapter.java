/*
 * Shows category tiles, each with a title and an image, from a JSONArray of objects with "cat_id",
 * "cat_name" and "cat_image". A tap builds an intent for CategoryPostActivity and stores it on the
 * hosting MyStatusFragment's launchIntent. It then shows an interstitial through
 * InterstitialAdManager, with a CategoryLaunchCallback that is given the fragment. The listener
 * passed in is cast to CategorySelectionHandler on tap, so it must be one and its host.fragment
 * must be set.
 */
package app.feed;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.ads2.InterstitialAdManager;
import app.fragment.CategoryLaunchCallback;
import app.fragment.CategorySelectionHandler;
import app.fragment.MyStatusFragment;

import com.PelnoTra.Mojmasti.Activity.CategoryPostActivity;
import com.PelnoTra.Mojmasti.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListAdapter extends RecyclerView.Adapter {

    public Activity activity;
    public JSONArray categories;
    public CategorySelectionListener listener;

    public CategoryListAdapter(Activity activity, JSONArray categories, CategorySelectionListener listener) {
        this.activity = activity;
        this.categories = categories;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return categories.length();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against the parent with attach set to false gives RecyclerView layout params
        // without adding the view twice.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.main_category, parent, false);
        return new CategoryTitleViewHolder(view);
    }

    public class CategoryTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public ImageView image;

        public CategoryTitleViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_cat);
            title = view.findViewById(R.id.tv_title);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryTitleViewHolder viewHolder = (CategoryTitleViewHolder) holder;
        try {
            final JSONObject item = categories.getJSONObject(position);
            final String catId = item.getString("cat_id");
            final String catName = item.getString("cat_name");

            viewHolder.title.setText(catName);

            String imageUrl = item.getString("cat_image");
            // An empty "cat_image" skips the network request and shows the loading drawable. This
            // also replaces any image left over from a recycled holder.
            if (imageUrl.length() != 0) {
                Log.d("CSD", "onBindViewHolder:cat image " + imageUrl + " " + activity.getLocalClassName());
                com.bumptech.glide.RequestManager requestManager = com.bumptech.glide.Glide.with(activity);
                com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().centerCrop().placeholder(R.drawable.loading);
                // Merge the options into the manager's default request options
                synchronized (requestManager) {
                    // The options are merged into the defaults of the RequestManager bound to the
                    // activity, so centerCrop and the loading placeholder also apply to later
                    // loads made through that manager.
                    requestManager.applyDefaultRequestOptions(options);
                }
                requestManager.asBitmap().load(imageUrl).into(viewHolder.image);
            } else {
                viewHolder.image.setImageResource(R.drawable.loading);
            }

            // The name and id are captured at bind time, so the tap uses the values of the row as
            // it was last bound.
            viewHolder.itemView.setOnClickListener(new CategoryOpenListener(catName, catId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class CategoryOpenListener implements View.OnClickListener {

        public final String name;
        public final String id;

        public CategoryOpenListener(String name, String id) {
            this.name = name;
            this.id = id;
        }

        @Override
        public void onClick(View v) {
            // With a null listener a tap does nothing.
            if (listener != null) {
                CategorySelectionHandler handler = (CategorySelectionHandler) listener;
                new Bundle().putString("Catego", name);
                Intent intent = new Intent(handler.host.fragment.context, CategoryPostActivity.class);
                intent.putExtra("cat_id", id);
                intent.putExtra("name", name);
                MyStatusFragment fragment = handler.host.fragment;
                // The intent is not started here. It is stored on the fragment, and that fragment
                // is what CategoryLaunchCallback receives.
                fragment.launchIntent = intent;
                // Show an interstitial first; the callback opens the category afterwards
                new InterstitialAdManager(fragment.getActivity()).showAd(fragment.getActivity(), new CategoryLaunchCallback(fragment));
            }
        }
    }

    /**
     * Has no methods. The click handler relies only on the cast to CategorySelectionHandler.
     */
    public interface CategorySelectionListener {
    }
}
