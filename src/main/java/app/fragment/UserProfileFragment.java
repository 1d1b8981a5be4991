/*
 * Shows one user's profile. onCreateView wires the views, and loadPosts posts to userInfoUrl with
 * the page number appended, sending the reply to UserInfoResponseListener or LoadErrorListener.
 * Page 1 fills the header and replaces the list. Later pages, requested by
 * PaginationScrollListener when the last row is in view, append to posts. The shared flags
 * loading, reachedEnd and firstPage decide whether more pages are requested and whether an error
 * replaces the whole screen. Loading waits until the page is shown unless isFromAct is set, and
 * follow changes go through PostFeedFragment.sendFollow.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.VideoPostAdapter;
import app.network.ApiClient;
import app.network.RequestQueueProvider;

import cn.jzvd.Jzvd;

import com.PelnoTra.Mojmasti.Activity.FollowersActivity;
import com.PelnoTra.Mojmasti.Activity.OpenPostDetailsActivity;
import com.PelnoTra.Mojmasti.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.NetworkError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Another user's profile ("id", "name") as a fragment: the header, a follow toggle and that user's
 * posts, paged. Page 1 of a post's details, or ProfileActivity's content ("isFromAct").
 */
public class UserProfileFragment extends Fragment {
    public Activity activity;
    public VideoPostAdapter postsAdapter;
    public RecyclerView postsRecycler;
    public LinearLayoutManager layoutManager;
    /**
     * The same list object is handed to VideoPostAdapter, so it is cleared and appended to in
     * place, never replaced.
     */
    public List<JSONObject> posts = new ArrayList<>();
    public ProgressBar loadProgress, dataProgress;
    public View rootLayout;
    public TextView nameView, followersView, followingView, postsCountView, followView, retryView, retryTextView;
    public ImageView profileImage;
    public LinearLayout retryLayout, noPostsLayout;
    /**
     * loginUserId is empty when no user is logged in. FollowClickListener checks for that before
     * sending.
     */
    public String loginUserId, profileId;
    /**
     * As in UserInfoActivity: loading stays true until a page arrives, reachedEnd stops paging,
     * followState mirrors the server's isFollow. pendingLoad waits for the first visibility.
     */
    public boolean reachedEnd = false, loading = true, firstPage = true, pendingLoad = true;
    /**
     * page starts at 1 and is appended to the request URL. A page of 1 is what makes a reply fill
     * the header and clear the list.
     */
    public int page = 1, followState;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_user_info, container, false);
        rootLayout = view.findViewById(R.id.appbar_layout_activity);
        dataProgress = view.findViewById(R.id.pb_data);
        loadProgress = view.findViewById(R.id.pb_load);
        postsRecycler = view.findViewById(R.id.recycler_post);
        followView = view.findViewById(R.id.tv_follow);
        nameView = view.findViewById(R.id.tv_name);
        followersView = view.findViewById(R.id.tv_followers);
        followingView = view.findViewById(R.id.tv_followings);
        postsCountView = view.findViewById(R.id.tv_posts);
        retryView = view.findViewById(R.id.tv_retry);
        retryTextView = view.findViewById(R.id.tv_retrytext);
        profileImage = view.findViewById(R.id.iv_profile);
        retryLayout = view.findViewById(R.id.ll_retry);
        noPostsLayout = view.findViewById(R.id.ll_nopost);

        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false);
        postsAdapter = new VideoPostAdapter(activity, posts, "user");
        postsRecycler.setLayoutManager(layoutManager);
        postsRecycler.setAdapter(postsAdapter);

        // The stored user id goes to the server as login_userid, so the reply's isFollow is
        // relative to this viewer.
        loginUserId = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("user_id", "");
        profileId = getArguments().getString("id");
        nameView.setText(getArguments().getString("name"));

        postsRecycler.addOnScrollListener(new PaginationScrollListener());
        followView.setOnClickListener(new FollowClickListener());
        view.findViewById(R.id.ll_followers).setOnClickListener(new FollowListClickListener(0));
        view.findViewById(R.id.ll_followings).setOnClickListener(new FollowListClickListener(1));
        // Retry starts again from page 1 as a first load, so another failure shows the retry
        // screen again.
        retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page = 1;
                firstPage = true;
                reachedEnd = false;
                loadProgress.setVisibility(View.VISIBLE);
                retryLayout.setVisibility(View.GONE);
                postsRecycler.setVisibility(View.GONE);
                loadPosts();
            }
        });
        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // In the details pager a page already shown before its view existed loads now.
        if (getArguments().getBoolean("isFromAct") || pendingLoad && isMenuVisible()) {
            pendingLoad = false;
            loadPosts();
        }
        return view;
    }

    /**
     * In the details pager this page shows when the author's profile is swiped to: the vertical
     * swipe is turned off there and the first showing loads the profile.
     */
    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Only the details pager case touches the shared pager. With isFromAct set, the profile is
        // an activity's content and loads from onCreateView.
        if (visible && getArguments() != null && !getArguments().getBoolean("isFromAct")) {
            // Vertical swiping is turned off so a vertical drag on the profile does not move to
            // another post. PostFeedFragment turns it back on when its page shows.
            OpenPostDetailsActivity.viewPager.setdisableScroll(true);
            OpenPostDetailsActivity.viewPager.invalidate();
            // postsRecycler is null until onCreateView has run. In that case the load is left to
            // onCreateView, which sees pendingLoad still set.
            if (pendingLoad && postsRecycler != null) {
                pendingLoad = false;
                loadPosts();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The response and error listeners check for a null activity, so a reply arriving after
        // destruction is ignored.
        activity = null;
        Jzvd.releaseAllVideos();
    }

    public class PaginationScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // Requests the next page when the last item is in view. For example, 5 visible rows
            // starting at position 15 of 20 gives 20 >= 20. loading blocks a second request until
            // a reply arrives, and firstVisibleItemPosition > 0 requires the list to have scrolled
            // past its first row.
            if (!reachedEnd && !loading && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition > 0) {
                // The footer spinner stays hidden while the first reply is still pending.
                dataProgress.setVisibility(firstPage ? View.GONE : View.VISIBLE);
                // page is raised before the request so that loadPosts builds the URL for the next
                // page.
                page++;
                loading = true;
                loadPosts();
            }
        }
    }

    public class FollowListClickListener implements View.OnClickListener {
        /**
         * 0 comes from the followers counter and 1 from the followings counter. The value is
         * passed on unchanged as the pos extra.
         */
        public final int pos;

        public FollowListClickListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(activity, FollowersActivity.class);
            intent.putExtra("id", profileId);
            intent.putExtra("pos", pos);
            startActivity(intent);
        }
    }

    public class FollowClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (loginUserId.equals("")) {
                Toast.makeText(activity, getString(R.string.login_needed), Toast.LENGTH_SHORT).show();
                return;
            }
            // followState 0 follows through followUrl, otherwise unfollows through unfollowUrl.
            final boolean follow = followState == 0;
            // sendFollow runs the callback only when the server answers status 1, so on failure
            // followState and the label stay as they were. On success it also records a follow
            // marker for other screens.
            PostFeedFragment.sendFollow(activity, loginUserId, profileId, follow, new Runnable() {
                @Override
                public void run() {
                    followState = follow ? 1 : 0;
                    followView.setText(follow ? "Following" : "Follow");
                }
            });
        }
    }

    /**
     * userInfoUrl + page: user_id is the profile shown, login_userid the viewer.
     */
    public void loadPosts() {
        // The page goes in the URL, while user_id, keyword and login_userid go in the POST form
        // body.
        StringRequest request = new StringRequest(Request.Method.POST, ApiClient.userInfoUrl + page, new UserInfoResponseListener(), new LoadErrorListener()) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", profileId);
                params.put("keyword", ApiClient.signatureHash);
                params.put("login_userid", loginUserId);
                return params;
            }
        };
        // Allows 8 seconds per attempt and one retry, with a backoff multiplier of 1 so the
        // timeout does not grow.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1f));
        RequestQueueProvider.getInstance(activity).getRequestQueue().add(request);
    }

    public class UserInfoResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            if (activity == null) {
                return;
            }
            dataProgress.setVisibility(View.GONE);
            loadProgress.setVisibility(View.GONE);
            noPostsLayout.setVisibility(View.GONE);
            postsRecycler.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.VISIBLE);
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("status") == 1) {
                    // loading becomes false only on a successful reply, which reopens the scroll
                    // trigger for the next page.
                    loading = false;
                    JSONObject userInfo = object.getJSONObject("data");
                    // the header comes from page 1 only
                    if (page == 1) {
                        // Clearing on page 1 makes a retry replace the list instead of adding the
                        // same posts twice.
                        posts.clear();
                        nameView.setText(userInfo.getString("name"));
                        followersView.setText(userInfo.getString("followers"));
                        followingView.setText(userInfo.getString("following"));
                        postsCountView.setText("Posts (" + userInfo.getString("posts") + ")");
                        // isFollow 0 means the viewer does not follow this user; any other value
                        // shows Following.
                        followState = userInfo.getInt("isFollow");
                        followView.setText(followState == 0 ? "Follow" : "Following");
                        Glide.with(activity).load(userInfo.getString("photo")).placeholder(R.drawable.profile_icon).into(profileImage);
                    }
                    JSONArray postsArray = userInfo.getJSONArray("posts_list");
                    // An empty page is the end; on page 1 it shows the no-posts layout.
                    if (postsArray.length() == 0) {
                        // Both flags stop further paging. When this was the first page, the
                        // no-posts layout takes the list's place.
                        reachedEnd = true;
                        loading = true;
                        if (firstPage) {
                            noPostsLayout.setVisibility(View.VISIBLE);
                            postsRecycler.setVisibility(View.GONE);
                        }
                    }
                    for (int i = 0; i < postsArray.length(); i++) {
                        posts.add(postsArray.getJSONObject(i));
                    }
                    postsAdapter.notifyDataSetChanged();
                } else {
                    // A failed status on a later page keeps the posts already shown and only stops
                    // paging.
                    if (firstPage) {
                        retryLayout.setVisibility(View.VISIBLE);
                        rootLayout.setVisibility(View.GONE);
                    }
                    reachedEnd = true;
                    loading = true;
                }
                // firstPage turns false after any parsed reply, so later errors keep the list on
                // screen instead of showing the retry screen.
                firstPage = false;
            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed reply leaves loading true, which stops paging. firstPage is not
                // cleared here.
                loading = true;
            }
        }
    }

    public class LoadErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            if (activity == null) {
                return;
            }
            // A NetworkError shows the connection message; any other error shows the generic retry
            // text.
            retryTextView.setText(getString(error instanceof NetworkError ? R.string.connection_check : R.string.retry));
            loading = true;
            loadProgress.setVisibility(View.GONE);
            dataProgress.setVisibility(View.GONE);
            // Only a failed first load swaps the profile for the retry screen. A failed later page
            // just stops paging, because loading stays true and scrolling no longer asks again.
            if (firstPage) {
                retryLayout.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.GONE);
            }
        }
    }
}
