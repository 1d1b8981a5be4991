/*
 * Binds a list of user JSON objects to rows that show a name and a photo loaded with Glide. Each
 * bind also sets a click listener that starts UserInfoActivity with that user's id and name. The
 * constructor keeps the caller's list itself, so the caller changes it and calls the notify
 * methods.
 */
package app.feed;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.PelnoTra.Mojmasti.Activity.UserInfoActivity;
import com.PelnoTra.Mojmasti.R;
import com.bumptech.glide.Glide;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of a followers or followings list: avatar and name. A tap opens that user's profile.
 */
public class FollowAdapter extends RecyclerView.Adapter {
    public Activity activity;
    public List<JSONObject> items;
    public boolean isFollowers;

    public FollowAdapter(Activity activity, List<JSONObject> items, boolean isFollowers) {
        this.activity = activity;
        this.items = items;
        this.isFollowers = isFollowers;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FollowViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_follow, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FollowViewHolder followHolder = (FollowViewHolder) holder;
        try {
            JSONObject item = items.get(position);
            // getString throws when id or name is missing. The exception is only logged, and the
            // rest of this row's binding is skipped.
            final String id = item.getString("id");
            final String name = item.getString("name");
            followHolder.nameView.setText(name);
            // photo is read with optString, unlike id and name, so a user without a photo does not
            // abort the bind. Glide shows the profile icon as the placeholder.
            Glide.with(activity).load(item.optString("photo")).placeholder(R.drawable.profile_icon).into(followHolder.profileView);
            // The listener is replaced on every bind and captures this row's final id and name, so
            // a recycled holder opens the user it now shows.
            followHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, UserInfoActivity.class);
                    intent.putExtra("profile_id", id);
                    intent.putExtra("uname", name);
                    activity.startActivity(intent);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public class FollowViewHolder extends RecyclerView.ViewHolder {
        public ImageView profileView;
        public TextView nameView;

        public FollowViewHolder(View itemView) {
            super(itemView);
            profileView = itemView.findViewById(R.id.iv_profile);
            nameView = itemView.findViewById(R.id.tv_name);
        }
    }
}
