/*
 * Shows each category as a row holding its name, a see-more button and a strip of post thumbnails
 * built from the category's "images" array. onBindViewHolder reads one JSONObject per position and
 * inflates one child view per image into the row's container. It wires two listeners.
 * CategoryClickListener opens the category's post list. CategoryPostsClickListener copies that
 * category's posts into the static ApiClient.postsToOpen, sets ApiClient.categoryId and opens the
 * details screen at the tapped index. Any JSON failure is printed and stops binding midway, so a
 * row can end up partly filled.
 */
package app.feed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.network.ApiClient;

import com.PelnoTra.Mojmasti.Activity.CategoryPostActivity;
import com.PelnoTra.Mojmasti.Activity.OpenPostDetailsActivity;
import com.PelnoTra.Mojmasti.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Each element needs "categories", "cat_id" and an "images" array. The list is held by
     * reference, so getItemCount follows any change the caller makes to it.
     */
    public ArrayList<JSONObject> categories;

    public CategoryAdapter(Context context, ArrayList<JSONObject> categories) {
        this.context = context;
        this.categories = categories;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the root layout params in the XML are not resolved
        // against the RecyclerView.
        return new CategoryItemViewHolder(LayoutInflater.from(context).inflate(R.layout.adapter_category, null));
    }

    public class CategoryItemViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout addViewLayout;
        public ImageView seeMoreButton;
        public TextView nameText;

        public CategoryItemViewHolder(View itemView) {
            super(itemView);
            addViewLayout = itemView.findViewById(R.id.ll_addview);
            seeMoreButton = itemView.findViewById(R.id.iv_seemore);
            nameText = itemView.findViewById(R.id.tv_name);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        CategoryItemViewHolder viewHolder = (CategoryItemViewHolder) holder;
        final JSONObject item = categories.get(position);
        try {
            String catName = item.getString("categories");
            // Every "#" is removed, so "#Love#" becomes "Love". The cleaned name is both shown and
            // passed to the see-more screen.
            if (catName.contains("#")) {
                catName = catName.replace("#", "");
            }
            String catId = item.getString("cat_id");
            viewHolder.nameText.setText(catName);

            JSONArray dataArray = item.getJSONArray("images");
            viewHolder.seeMoreButton.setOnClickListener(new CategoryClickListener(catId, catName));
            // A recycled holder still holds the thumbnails of an earlier category, so the
            // container is emptied before this category's views are added.
            viewHolder.addViewLayout.removeAllViews();

            // This list is built once per bind and shared by every thumbnail listener in the row.
            // Each tap therefore hands over the full category together with its own index.
            ArrayList<JSONObject> items = new ArrayList<>();
            for (int i = 0; i < dataArray.length(); i++) {
                items.add(dataArray.getJSONObject(i));
            }
            for (int i = 0; i < dataArray.length(); i++) {
                View categoryView = LayoutInflater.from(context).inflate(R.layout.category_layout, null);
                ImageView bannerImg = categoryView.findViewById(R.id.iv_post);
                CircularImageView playBtn = categoryView.findViewById(R.id.iv_play);

                JSONObject object = dataArray.getJSONObject(i);
                String postImage = object.getString("image");
                playBtn.setVisibility(View.GONE);
                // For a video post the "image" value ends in ".mp4", so the "thumbnail" URL is
                // loaded instead and the play badge is shown. Any other post keeps the badge
                // hidden.
                if (postImage.endsWith(".mp4")) {
                    postImage = object.getString("thumbnail");
                    playBtn.setVisibility(View.VISIBLE);
                }

                com.bumptech.glide.Glide.with(context)
                        .load(postImage)
                        .into(bannerImg);

                // The index i is the same in dataArray and items, so "pos" on the details screen
                // points at the tapped post.
                categoryView.setOnClickListener(new CategoryPostsClickListener(i, catId, items));

                viewHolder.addViewLayout.addView(categoryView);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the category's post list screen with "cat_id" and "name" extras, where name has its
     * "#" characters removed.
     */
    public class CategoryClickListener implements View.OnClickListener {
        public final String catId;
        public final String catName;

        public CategoryClickListener(String catId, String catName) {
            this.catId = catId;
            this.catName = catName;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, CategoryPostActivity.class);
            intent.putExtra("cat_id", catId);
            intent.putExtra("name", catName);
            context.startActivity(intent);
        }
    }

    /**
     * Carries the tapped index, the category id and the row's post list captured at bind time.
     */
    public class CategoryPostsClickListener implements View.OnClickListener {
        public final int position;
        public final String catId;
        public final List<JSONObject> items;

        public CategoryPostsClickListener(int position, String catId, List<JSONObject> items) {
            this.position = position;
            this.catId = catId;
            this.items = items;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, OpenPostDetailsActivity.class);
            intent.putExtra("pos", position);
            // The "name" extra is the fixed value "cat1" for every category tap, whereas
            // PostGridAdapter sends "main".
            intent.putExtra("name", "cat1");

            // The shared list is cleared before it is refilled, so it holds only this category's
            // posts and "pos" indexes into it. The details screen pages by categoryId.
            ApiClient.postsToOpen.clear();
            ApiClient.categoryId = catId;
            ApiClient.postsToOpen.addAll(items);

            context.startActivity(intent);
        }
    }
}
