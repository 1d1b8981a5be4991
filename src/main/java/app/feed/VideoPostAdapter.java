/*
 * Binds a list of JSON post objects to feed rows in a RecyclerView. Each row holds either a video
 * player or a still image, plus the poster's name, avatar, counts, age and title. onBindViewHolder
 * reads the post's fields, fills the VideoViewHolder views and attaches one click listener per
 * action. Save and share both hand off to ApiClient.downloadItem, differing only by a share flag.
 * Like goes to ApiClient.likeItem, but only for a signed-in user. Tapping a row copies the whole
 * list into ApiClient.postsToOpen and then opens the details screen.
 */
package app.feed;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.PelnoTra.Mojmasti.Activity.OpenPostDetailsActivity;
import com.PelnoTra.Mojmasti.R;
import com.bumptech.glide.Glide;

import app.network.ApiClient;
import app.timeago.TimeAgo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class VideoPostAdapter extends RecyclerView.Adapter {
    public ProgressDialog sharingDialog;
    /**
     * May be null; the adapter then reports zero rows and binds nothing.
     */
    public List<JSONObject> posts;
    public Context context;
    /**
     * Read once from myPref in the constructor, so a later sign-in is not seen here. An empty
     * value means no signed-in user and blocks liking.
     */
    public String userId;
    /**
     * Forwarded to the details screen as the "name" extra.
     */
    public String name;
    public SharedPreferences prefs;

    public VideoPostAdapter(Context context, List<JSONObject> posts, String name) {
        if (ApiClient.currentScreen.equals("main")) {
        }
        this.context = context;
        this.posts = posts;
        this.name = name;
        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        sharingDialog = new ProgressDialog(context);
        sharingDialog.setMessage("Sharing...");
        sharingDialog.setCancelable(false);
    }

    @Override
    public int getItemCount() {
        if (posts == null) {
            return 0;
        }
        return posts.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the RecyclerView does not supply layout params for the
        // row's root view.
        return new VideoViewHolder(View.inflate(context, R.layout.adapter_video, null));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // This cast holds because onCreateViewHolder only ever creates VideoViewHolder.
        VideoViewHolder holder = (VideoViewHolder) viewHolder;
        if (posts != null) {
            // A missing or mistyped required field throws into the outer catch, which logs it. The
            // row is then left partly bound, still showing values from the recycled holder's
            // previous post.
            try {
                JSONObject currentObject = posts.get(position);
                // Spaces become %20 so the URL can be loaded. Titles encode & and + as :and: and
                // :plus:, so "a:and:b" is shown as "a&b".
                String videoUrl = currentObject.getString("image").replace(" ", "%20");
                String title = currentObject.getString("title").replaceAll(":and:", "&").replaceAll(":plus:", "+");
                String userImage = currentObject.getString("photo");
                String videoId = currentObject.getString("id");
                String postUserId = currentObject.getString("user_id");
                String userName = currentObject.getString("name");

                holder.shareCountView.setText("" + currentObject.getInt("shares"));
                holder.likeCountView.setText("" + currentObject.getInt("likes"));
                holder.saveCountView.setText("" + currentObject.getInt("downloads"));
                holder.nameView.setText(userName);

                // created_at is parsed as UTC in yyyy-MM-dd HH:mm:ss format. A parse failure is
                // caught separately, leaving the time text unchanged while the rest of the row
                // still binds.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                Date time = new Date();
                try {
                    time = sdf.parse(currentObject.getString("created_at"));
                    holder.timeView.setText(TimeAgo.getTimeAgo(time.getTime()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                // The avatar loads only when the value ends in .jpg, jpeg or png; otherwise the
                // view keeps whatever image it showed before.
                if (userImage.endsWith(".jpg") || userImage.endsWith("jpeg") || userImage.endsWith("png")) {
                    Glide.with(context).asBitmap().load(userImage).into(holder.profileView);
                }

                if (title.equals("")) {
                    holder.titleView.setVisibility(View.GONE);
                } else {
                    holder.titleView.setVisibility(View.VISIBLE);
                    holder.titleView.setText(title);
                }

                // islike is required and throws if absent, whereas isFollow is optional; -1 marks
                // it as absent for the menu and follow listeners.
                int isLiked = currentObject.getInt("islike");

                int isFollowed = -1;
                if (currentObject.has("isFollow")) {
                    isFollowed = currentObject.getInt("isFollow");
                }

                if (isLiked == 0) {
                    holder.likeIconView.setImageResource(R.drawable.heart);
                } else {
                    holder.likeIconView.setImageResource(R.drawable.fill_heart);
                }

                // An .mp4 URL goes to the player, with the thumbnail field as its poster; anything
                // else is loaded as an image. In both cases the other view is hidden.
                if (videoUrl.endsWith(".mp4")) {
                    holder.videoPlayer.setUp(videoUrl, "", Jzvd.SCREEN_NORMAL);
                    holder.thumbnailView.setVisibility(View.GONE);
                    holder.videoPlayer.setVisibility(View.VISIBLE);
                    Glide.with(context).load(currentObject.getString("thumbnail")).into(holder.videoPlayer.posterImageView);
                } else {
                    Glide.with(context).asBitmap().load(videoUrl).into(holder.thumbnailView);
                    holder.thumbnailView.setVisibility(View.VISIBLE);
                    holder.videoPlayer.setVisibility(View.GONE);
                }

                // Listeners are recreated on every bind so that each one captures this row's post
                // rather than one from an earlier binding of the recycled holder.
                holder.videoPlayer.posterImageView.setOnClickListener(new PosterClickListener());
                holder.saveLayout.setOnClickListener(new SaveClickListener(videoUrl, videoId, holder));
                holder.likeLayout.setOnClickListener(new LikeClickListener(videoId, holder));
                holder.shareLayout.setOnClickListener(new ShareClickListener(videoUrl, videoId, holder));
                holder.menuView.setOnClickListener(new MenuClickListener(holder, postUserId, isFollowed, position, videoId, currentObject));
                holder.profileLayout.setOnClickListener(new FollowClickListener(postUserId, isFollowed));
                holder.itemView.setOnClickListener(new OpenPostClickListener(position, postUserId));

                // These are static fields on Jzvd, so setting them here keeps every player, normal
                // and fullscreen, in portrait.
                Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public class PosterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
        }
    }

    public class FollowClickListener implements View.OnClickListener {

        public FollowClickListener(String postUserId, int isFollowed) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    public class MenuClickListener implements View.OnClickListener {

        public MenuClickListener(VideoViewHolder holder, String postUserId, int isFollowed, int position, String videoId, JSONObject currentObject) {
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Opens the details screen for the tapped row, passing its bind-time position, the adapter's
     * name and the poster's user id.
     */
    public class OpenPostClickListener implements View.OnClickListener {
        public final int position;
        public final String postUserId;

        public OpenPostClickListener(int position, String postUserId) {
            this.position = position;
            this.postUserId = postUserId;
        }

        @Override
        public void onClick(View v) {
            Intent i = new Intent(context, OpenPostDetailsActivity.class);
            // NEW_TASK lets startActivity work even when the stored context is not an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("pos", position);
            i.putExtra("name", VideoPostAdapter.this.name);
            i.putExtra("id", postUserId);
            // The details screen reads the shared postsToOpen list. Refilling it with this feed
            // makes "pos" point at the same post.
            ApiClient.postsToOpen.clear();
            ApiClient.postsToOpen.addAll(posts);
            context.startActivity(i);
        }
    }

    public class SaveClickListener implements View.OnClickListener {
        public final VideoViewHolder holder;
        public final String videoUrl;
        public final String videoId;

        public SaveClickListener(String videoUrl, String videoId, VideoViewHolder holder) {
            this.videoUrl = videoUrl;
            this.videoId = videoId;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Passing false requests a plain save; ShareClickListener passes true to the same
            // call.
            ApiClient.downloadItem(context, videoUrl, videoId, holder.saveCountView, holder.saveProgress, holder.downloadView, false);
        }
    }

    public class LikeClickListener implements View.OnClickListener {
        public final VideoViewHolder holder;
        public final String videoId;

        public LikeClickListener(String videoId, VideoViewHolder holder) {
            this.videoId = videoId;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // only signed-in users can like
            if (!userId.equals("")) {
                ApiClient.likeItem(context, videoId, holder.likeCountView, holder.likeIconView);
            }
        }
    }

    public class ShareClickListener implements View.OnClickListener {
        public final VideoViewHolder holder;
        public final String videoUrl;
        public final String videoId;

        public ShareClickListener(String videoUrl, String videoId, VideoViewHolder holder) {
            this.videoUrl = videoUrl;
            this.videoId = videoId;
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // Passing true requests sharing; the download reuses the save count, progress and
            // download views.
            ApiClient.downloadItem(context, videoUrl, videoId, holder.saveCountView, holder.saveProgress, holder.downloadView, true);
        }
    }

    /**
     * Looks up every view once when the row is created, so each bind reuses the references. A view
     * id missing from adapter_video would leave its field null.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbnailView;
        public TextView timeView;
        public TextView titleView;
        public ImageView menuView;
        public ImageView downloadView;
        public ImageView profileView;
        public ImageView likeIconView;
        public LinearLayout saveLayout;
        public LinearLayout shareLayout;
        public LinearLayout likeLayout;
        public TextView nameView;
        public TextView likeCountView;
        public TextView shareCountView;
        public TextView saveCountView;
        public ProgressBar saveProgress;
        public RelativeLayout profileLayout;
        public JzvdStd videoPlayer;

        public VideoViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            likeCountView = itemView.findViewById(R.id.tv_like);
            shareCountView = itemView.findViewById(R.id.tv_share);
            saveCountView = itemView.findViewById(R.id.tv_save);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            thumbnailView = itemView.findViewById(R.id.iv_image);
            menuView = itemView.findViewById(R.id.iv_menu);
            downloadView = itemView.findViewById(R.id.iv_download);
            profileView = itemView.findViewById(R.id.iv_profile);
            likeIconView = itemView.findViewById(R.id.iv_like);
            saveLayout = itemView.findViewById(R.id.ll_save);
            shareLayout = itemView.findViewById(R.id.ll_share);
            likeLayout = itemView.findViewById(R.id.ll_like);
            saveProgress = itemView.findViewById(R.id.pb_save);
            profileLayout = itemView.findViewById(R.id.rl_profile);
            videoPlayer = itemView.findViewById(R.id.videoPlayer);
        }
    }

}
