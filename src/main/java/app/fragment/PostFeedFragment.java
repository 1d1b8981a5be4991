package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.network.ApiClient;
import app.network.RequestQueueProvider;
import app.timeago.TimeAgo;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.PelnoTra.Mojmasti.Activity.FollowersActivity;
import com.PelnoTra.Mojmasti.Activity.LoginActivity;
import com.PelnoTra.Mojmasti.Activity.OpenPostDetailsActivity;
import com.PelnoTra.Mojmasti.Activity.UploadActivity;
import com.PelnoTra.Mojmasti.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One post of OpenPostDetailsActivity.posts ("pos") full screen, page 0 of a ContentFragment. A
 * video plays while the page is visible; like, save, share, follow and repost act on the post.
 */
public class PostFeedFragment extends Fragment implements View.OnClickListener {
    public Activity activity;
    public SharedPreferences prefs;
    public JSONObject post;
    public JzvdStd videoPlayer;
    public ImageView imageView, profileView, likeIconView, downloadView;
    public TextView titleView, nameView, timeView, likeCountView, shareCountView, saveCountView, followView;
    public ProgressBar saveProgress;
    public String userId, postId, postUserId, mediaUrl;
    /**
     * visible keeps the last setVisibleToUser value, which can arrive before the view exists.
     */
    public boolean isVideo, visible;
    public int followState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_post_feed, container, false);
        videoPlayer = view.findViewById(R.id.videoPlayer);
        imageView = view.findViewById(R.id.iv_image);
        profileView = view.findViewById(R.id.iv_profile);
        likeIconView = view.findViewById(R.id.iv_like);
        downloadView = view.findViewById(R.id.iv_download);
        titleView = view.findViewById(R.id.tv_title);
        nameView = view.findViewById(R.id.tv_name);
        timeView = view.findViewById(R.id.tv_time);
        likeCountView = view.findViewById(R.id.tv_like);
        shareCountView = view.findViewById(R.id.tv_share);
        saveCountView = view.findViewById(R.id.tv_save);
        followView = view.findViewById(R.id.tv_follow);
        saveProgress = view.findViewById(R.id.pb_save);
        for (int id : new int[]{R.id.iv_profile, R.id.tv_follow, R.id.ll_like, R.id.ll_save, R.id.ll_share, R.id.ll_repost}) {
            view.findViewById(id).setOnClickListener(this);
        }
        prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        post = OpenPostDetailsActivity.posts.get(getArguments().getInt("pos"));
        try {
            // Spaces are encoded so the URL loads; titles carry & and + as :and: and :plus:.
            mediaUrl = post.getString("image").replace(" ", "%20");
            postId = post.getString("id");
            postUserId = post.getString("user_id");
            followState = post.optInt("isFollow");
            nameView.setText(post.getString("name"));
            titleView.setText(post.getString("title").replaceAll(":and:", "&").replaceAll(":plus:", "+"));
            likeCountView.setText("" + post.getInt("likes"));
            shareCountView.setText("" + post.getInt("shares"));
            saveCountView.setText("" + post.getInt("downloads"));
            likeIconView.setImageResource(post.getInt("islike") == 0 ? R.drawable.heart : R.drawable.fill_heart);
            // no follow button on the viewer's own post
            followView.setVisibility(postUserId.equals(userId) ? View.GONE : View.VISIBLE);
            showFollow();
            if (!post.getString("photo").equals("")) {
                Glide.with(activity).asBitmap().load(post.getString("photo")).into(profileView);
            }
            isVideo = mediaUrl.endsWith(".mp4");
            if (isVideo) {
                videoPlayer.setUp(mediaUrl, "", Jzvd.SCREEN_NORMAL);
                Glide.with(activity).load(post.getString("thumbnail")).into(videoPlayer.posterImageView);
                imageView.setVisibility(View.GONE);
            } else {
                Glide.with(activity).load(mediaUrl).into(imageView);
                videoPlayer.setVisibility(View.GONE);
            }
            // created_at is UTC "yyyy-MM-dd HH:mm:ss"
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            timeView.setText(TimeAgo.getTimeAgo(sdf.parse(post.getString("created_at")).getTime()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The page the details screen opened on starts by itself: its ContentFragment became
        // visible before this view existed.
        if (visible || getArguments().getBoolean("current") && getParentFragment() != null && getParentFragment().isMenuVisible()) {
            setVisibleToUser(true);
        }
        return view;
    }

    /**
     * Starts the video when the page shows and releases it when it goes. Showing also gives the
     * vertical swipe back, which the profile page turns off.
     */
    public void setVisibleToUser(boolean visibleToUser) {
        visible = visibleToUser;
        if (videoPlayer == null) {
            return;
        }
        if (visibleToUser) {
            OpenPostDetailsActivity.viewPager.setdisableScroll(false);
            showFollow();
            // Posted so that it runs after the pager has removed the pages it dropped, whose
            // onDestroy releases every video.
            videoPlayer.post(new Runnable() {
                @Override
                public void run() {
                    if (visible && isVideo && videoPlayer != null && Jzvd.CURRENT_JZVD != videoPlayer) {
                        videoPlayer.startVideo();
                    }
                }
            });
        } else if (Jzvd.CURRENT_JZVD == videoPlayer) {
            Jzvd.releaseAllVideos();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (Jzvd.CURRENT_JZVD == videoPlayer) {
            Jzvd.releaseAllVideos();
        }
        videoPlayer = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        userId = prefs.getString("user_id", "");
        if (id == R.id.iv_profile) {
            // page 1 of the parent's horizontal pager is the author's profile
            ((ContentFragment) getParentFragment()).viewPager.setCurrentItem(1);
        } else if (id == R.id.ll_save || id == R.id.ll_share) {
            ApiClient.downloadItem(activity, mediaUrl, postId, saveCountView, saveProgress, downloadView, id == R.id.ll_share);
        } else if (userId.equals("")) {
            // like, follow and repost need a login
            Intent intent = new Intent(activity, LoginActivity.class);
            intent.putExtra("name", id == R.id.ll_repost ? "upload" : "profile");
            startActivity(intent);
        } else if (id == R.id.ll_like) {
            ApiClient.likeItem(activity, postId, likeCountView, likeIconView);
        } else if (id == R.id.ll_repost) {
            Intent intent = new Intent(activity, UploadActivity.class);
            intent.putExtra("jsonObject", post.toString());
            startActivity(intent);
        } else if (id == R.id.tv_follow) {
            follow();
        }
    }

    /**
     * followState 0 follows through followUrl, otherwise unfollows through unfollowUrl.
     */
    public void follow() {
        final boolean follow = followState == 0;
        sendFollow(activity, userId, postUserId, follow, new Runnable() {
            @Override
            public void run() {
                followState = follow ? 1 : 0;
                try {
                    post.put("isFollow", followState);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                showFollow();
            }
        });
    }

    /**
     * Follows (followUrl) or unfollows (unfollowUrl) followeeId for userId; on success it marks
     * the change and runs done.
     */
    public static void sendFollow(Context context, final String userId, final String followeeId, final boolean follow, final Runnable done) {
        StringRequest request = new StringRequest(Request.Method.POST, follow ? ApiClient.followUrl : ApiClient.unfollowUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    if (new JSONObject(response).getString("status").equals("1")) {
                        markFollow(followeeId, follow);
                        done.run();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, null) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("followe_id", followeeId);
                params.put("keyword", ApiClient.signatureHash);
                return params;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1f));
        RequestQueueProvider.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Keeps one marker per user in ApiClient.followMarkers, "<id>/Follow" or "<id>/Unfollow", for the
     * open lists to apply, and makes the follower lists reload.
     */
    public static void markFollow(String id, boolean follow) {
        ApiClient.followMarkers.remove(id + (follow ? "/Unfollow" : "/Follow"));
        String marker = id + (follow ? "/Follow" : "/Unfollow");
        if (!ApiClient.followMarkers.contains(marker)) {
            ApiClient.followMarkers.add(marker);
        }
        FollowersActivity.followListsStale = true;
    }

    /**
     * A follow change made on another page (the author's profile) wins over the post's isFollow.
     */
    public void showFollow() {
        if (ApiClient.followMarkers.contains(postUserId + "/Follow")) {
            followState = 1;
        } else if (ApiClient.followMarkers.contains(postUserId + "/Unfollow")) {
            followState = 0;
        }
        followView.setText(followState == 0 ? "Follow" : "Following");
    }
}
