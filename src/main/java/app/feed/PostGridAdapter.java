/*
 * Shows a grid of post thumbnails with download counts. Each item is a JSONObject with
 * "downloads", "thumbnail", "image", "user_id" and "name". Tapping the profile icon opens
 * ProfileActivity. Tapping the cell copies the whole list into ApiClient.postsToOpen and opens
 * OpenPostDetailsActivity at that index, with "name" set to "main" and the page number. The user
 * id read from "myPref" at construction decides whose profile a tap shows.
 */
package app.feed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiClient;

import com.PelnoTra.Mojmasti.Activity.OpenPostDetailsActivity;
import com.PelnoTra.Mojmasti.Activity.ProfileActivity;
import com.PelnoTra.Mojmasti.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PostGridAdapter extends RecyclerView.Adapter {
    public Activity activity;
    /**
     * Forwarded unchanged as the "page" extra when a post opens.
     */
    public int page;
    public List<JSONObject> items;
    public SharedPreferences prefs;
    public String userId;

    public PostGridAdapter(Activity activity, List<JSONObject> items, int page) {
        this.activity = activity;
        this.items = items;
        this.page = page;
        this.prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        PostViewHolder postHolder = (PostViewHolder) holder;
        final JSONObject item;
        try {
            item = items.get(position);
            // A null entry skips binding entirely, listeners included.
            if (item != null) {
                // Concatenating with "" turns whatever type "downloads" holds into text, so 12
                // becomes "12".
                postHolder.saveCount.setText("" + item.get("downloads"));
                com.bumptech.glide.Glide.with(postHolder.itemView)
                        .asBitmap()
                        .load(item.get("thumbnail"))
                        .into(postHolder.image);

                final String imageUrl = (String) item.get("image");
                final String userSelectedId = item.getString("user_id");
                final String userName = (String) item.get("name");

                postHolder.profileImage.setOnClickListener(new ProfileClickListener(userSelectedId, userName));
                postHolder.itemView.setOnClickListener(
                        new PostClickListener(position)
                );
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class ProfileClickListener implements View.OnClickListener {
        public final String userId;
        public final String userName;

        public ProfileClickListener(String userId, String userName) {
            this.userId = userId;
            this.userName = userName;
        }

        @Override
        public void onClick(View v) {
            // Starts from the saved user's own id. For example, with own id "5" and tapped id "5"
            // the own profile opens without "uname". With tapped id "8", the "profile_id" extra is
            // overwritten with "8" and "uname" is added.
            String savedProfileId = prefs.getString("user_id", "");
            Intent intent = new Intent(activity, ProfileActivity.class);
            intent.putExtra("profile_id", savedProfileId);
            // The ids are compared ignoring case.
            if (!PostGridAdapter.this.userId.equalsIgnoreCase(userId)) {
                intent.putExtra("profile_id", userId);
                intent.putExtra("uname", userName);
            }
            activity.startActivity(intent);
        }
    }

    public class PostClickListener implements View.OnClickListener {
        public final int position;

        public PostClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, OpenPostDetailsActivity.class);
            intent.putExtra("pos", position);
            intent.putExtra("name", "main");
            intent.putExtra("page", page);
            // Cleared before refilling so the shared list holds only this grid's posts and "pos"
            // indexes into it. ApiClient.categoryId is not touched here.
            ApiClient.postsToOpen.clear();
            ApiClient.postsToOpen.addAll(items);

            activity.startActivity(intent);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root layout params in the XML are not resolved
        // against the RecyclerView.
        return new PostViewHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_sample, null));
    }

    public class PostViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, profileImage;
        public TextView saveCount;

        public PostViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            profileImage = itemView.findViewById(R.id.iv_profile);
            saveCount = itemView.findViewById(R.id.tv_save);
        }
    }

}
