/*
 * Shows one user's profile: header counts, a follow button and a paged list of that user's video
 * posts fetched from the server. loadPosts sends a PostsRequest for the current page,
 * UserInfoResponseListener fills the header on page 1 and appends posts, and
 * PaginationScrollListener asks for the next page when the list nears its end. The fields page,
 * loading, reachedEnd and firstPage are shared by these classes: they gate paging and decide
 * whether a failure shows the retry layout. Follow and unfollow taps send POST requests and record
 * per-profile markers in ApiClient.followMarkers. On a later resume, PostsMerger applies
 * ApiClient's shared lists to a copy of the posts and swaps the result in on the main thread.
 */
package com.PelnoTra.Mojmasti.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.jzvd.Jzvd;

import app.feed.VideoPostAdapter;
import app.network.ApiClient;
import app.network.RequestQueueProvider;

import com.PelnoTra.Mojmasti.R;
import com.mikhaellopez.circularimageview.CircularImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends androidx.appcompat.app.AppCompatActivity {
    public VideoPostAdapter postsAdapter;
    public RecyclerView postsRecycler;
    public LinearLayoutManager layoutManager;
    public List<JSONObject> posts = new ArrayList<>();
    public ProgressBar loadProgress, dataProgress;
    public CoordinatorLayout rootLayout;
    /**
     * loading starts true, so scrolling requests nothing until the first response sets it false.
     * reachedEnd and loading are both set true when paging must stop for good. wasScreenOn is
     * false at first, so the first onResume only arms it and never merges.
     */
    public boolean reachedEnd = false, loading = true, firstPage = true, wasScreenOn = false;
    /**
     * followState mirrors the server's isFollow: 0 means not following, and any other value makes
     * a tap send an unfollow. It stays 0 until page 1 arrives.
     */
    public int page = 1, followState;
    public TextView nameView, followersView, followingView, postsCountView, followView, retryView, retryTextView;
    public CircularImageView profileImage;
    public LinearLayout retryLayout, noPostsLayout, followersLayout, followingLayout;
    public SharedPreferences prefs;
    /**
     * loginUserId is the viewer, "" when logged out; profileId is the user shown, taken from the
     * "profile_id" extra.
     */
    public String loginUserId, profileId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        ApiClient.currentScreen = "profile";

        rootLayout = findViewById(R.id.appbar_layout_activity);
        final SwipeRefreshLayout swipeLayout = findViewById(R.id.nestedview);
        dataProgress = findViewById(R.id.pb_data);
        loadProgress = findViewById(R.id.pb_load);
        postsRecycler = findViewById(R.id.recycler_post);
        followView = findViewById(R.id.tv_follow);
        nameView = findViewById(R.id.tv_name);
        followersView = findViewById(R.id.tv_followers);
        followingView = findViewById(R.id.tv_followings);
        postsCountView = findViewById(R.id.tv_posts);
        retryView = findViewById(R.id.tv_retry);
        retryTextView = findViewById(R.id.tv_retrytext);
        profileImage = findViewById(R.id.iv_profile);
        followersLayout = findViewById(R.id.ll_followers);
        followingLayout = findViewById(R.id.ll_followings);
        retryLayout = findViewById(R.id.ll_retry);
        noPostsLayout = findViewById(R.id.ll_nopost);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter is given this posts list object itself. Later code appends to it or clears
        // and refills it, but never replaces it, so notifyDataSetChanged always reflects the list
        // the adapter holds.
        postsAdapter = new VideoPostAdapter(UserInfoActivity.this, posts, "user");
        postsRecycler.setLayoutManager(layoutManager);
        postsRecycler.setAdapter(postsAdapter);

        // An absent "user_id" yields "", which marks a logged-out viewer.
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        loginUserId = prefs.getString("user_id", "");
        profileId = getIntent().getStringExtra("profile_id");
        // The name passed in is shown at once; page 1 overwrites it with the server's name.
        nameView.setText(getIntent().getStringExtra("uname"));

        Log.v("tag", "" + followState);

        // Fetches page 1. loading is already true, so scrolls before the reply arrive are ignored.
        loadPosts();

        Log.d("ASD", "User InfoView Clicked---");
        postsRecycler.addOnScrollListener(new PaginationScrollListener());
        followView.setOnClickListener(new FollowClickListener());
        followingLayout.setOnClickListener(new FollowingsClickListener());
        followersLayout.setOnClickListener(new FollowersClickListener());
        retryView.setOnClickListener(new RetryClickListener());
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               onBackPressed();
            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 202 is checked only by its first result; a denial shows a toast pointing
        // the user to settings, and nothing else happens.
        if (requestCode == 202) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, getString(R.string.go_to_settings_and_provide_storage_permission), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class PaginationScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Reads the layout manager's counts: children currently laid out, all items, and the
            // index of the first visible item.
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();

            // Fires when the last item is on screen, after the list has scrolled past its first
            // item. Example: 10 items, first visible index 6, 4 visible gives 6+4=10 >= 10, so
            // page 2 is requested unless paging is stopped or a load is running.
            if (!reachedEnd && !loading && (visibleItemCount + firstVisibleItemPosition) >= totalItemCount && firstVisibleItemPosition > 0 && totalItemCount >= postsAdapter.getItemCount()) {
                // The bottom spinner is used only for later pages; page 1 relies on loadProgress.
                dataProgress.setVisibility((firstPage) ? View.GONE : View.VISIBLE);
                // page must grow before loadPosts because the URL is built from it. Setting
                // loading blocks repeat requests from further scroll events until the reply or
                // error clears it.
                page++;
                loading = true;
                loadPosts();
            }
        }
    }

    public class FollowClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (!loginUserId.equals("")) {
                // followState 0 sends a follow to followUrl. Any other value sends to unfollowUrl
                // to unfollow.
                if (followState == 0) {
                    Request followRequest = new FollowRequest(Request.Method.POST, ApiClient.followUrl, new FollowResponseListener(), new FollowErrorListener());
                    // Volley retry policy: 8000 ms first timeout, one retry, backoff multiplier 1.
                    // That gives the retry a 16000 ms timeout.
                    followRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
                    RequestQueueProvider.getInstance(UserInfoActivity.this).getRequestQueue().add(followRequest);
                } else {
                    // Errors on unfollow are dropped, so the button and followState keep their old
                    // values.
                    Request followRequest = new UnfollowRequest(Request.Method.POST, ApiClient.unfollowUrl, new UnfollowResponseListener(), new IgnoreErrorListener());
                    followRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
                    RequestQueueProvider.getInstance(UserInfoActivity.this).getRequestQueue().add(followRequest);
                }
            }else {
                Toast.makeText(UserInfoActivity.this,getString(R.string.login_needed),Toast.LENGTH_SHORT).show();
            }
        }
    }

    public class FollowingsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserInfoActivity.this, FollowersActivity.class);
            // Both list buttons open FollowersActivity for the shown profile; "pos" is 1 here and
            // 0 in the followers handler.
            intent.putExtra("id", profileId);
            intent.putExtra("pos", 1);
            startActivity(intent);
        }
    }

    public class FollowersClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(UserInfoActivity.this, FollowersActivity.class);
            intent.putExtra("id", profileId);
            intent.putExtra("pos", 0);
            startActivity(intent);
        }
    }

    public class RetryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Restarts paging as a fresh first load, so the response handler fills the header
            // again and the retry layout can reappear if this load fails too.
            page = 1;
            firstPage = true;
            reachedEnd = false;
            loadProgress.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            postsRecycler.setVisibility(View.GONE);
            loadPosts();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A merge runs only if the activity came back after a stop with the screen on, has posts,
        // and ApiClient holds at least one change list that is not empty. On the first resume, or
        // after the screen was turned off, wasScreenOn is only set to true.
        if(wasScreenOn && posts.size() > 0 && (ApiClient.popularItems.size() != 0 || ApiClient.followMarkers.size() != 0 || ApiClient.userItems.size() != 0)) {
            new PostsMerger().execute();
        }else{
            wasScreenOn = true;
        }
    }

    public class FollowResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject_response = new JSONObject(response);
                if (jsonObject_response.getString("status").equals("1")) {
                    // Runs only on status "1". Any other reply or an unparsable body leaves the
                    // button and followState as they were.
                    followView.setText("Following");
                    followState = 1;
                    FollowersActivity.followListsStale = true;
                    // Markers have the form "<profileId>/Follow" or "<profileId>/Unfollow". An
                    // opposite marker is removed before this one is added, so each profile keeps
                    // at most one. Example: ["7/Unfollow"] becomes ["7/Follow"] after following 7.
                    String followedItem = profileId + "/Follow";
                    if (!ApiClient.followMarkers.contains(followedItem)) {
                        if (ApiClient.followMarkers.contains(profileId + "/" + "Unfollow"))
                            ApiClient.followMarkers.remove(profileId + "/" + "Unfollow");
                        else if (ApiClient.followMarkers.contains(followedItem))
                            return;
                        ApiClient.followMarkers.add(followedItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Follow failures give no feedback; followState stays 0, so the next tap sends a follow again.
     */
    public class FollowErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    public class UnfollowResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject jsonObject_response = new JSONObject(response);
                if (jsonObject_response.getString("status").equals("1")) {
                    followView.setText("Follow");
                    followState = 0;
                    FollowersActivity.followListsStale = true;
                    // Mirrors the follow case: ["7/Follow"] becomes ["7/Unfollow"] after
                    // unfollowing 7. PostsMerger reads these markers back into each post's
                    // isFollow.
                    String followedItem = profileId + "/Unfollow";
                    if (!ApiClient.followMarkers.contains(followedItem)) {
                        if (ApiClient.followMarkers.contains(profileId + "/" + "Follow"))
                            ApiClient.followMarkers.remove(profileId + "/" + "Follow");
                        else if (ApiClient.followMarkers.contains(followedItem))
                            return;
                        ApiClient.followMarkers.add(followedItem);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    public class IgnoreErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {

        }
    }

    public class FollowRequest extends StringRequest {
        public FollowRequest(int method, String url, Response.Listener<String> listener,
                             Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            //user_id: user id , followe_id : following id
            params.put("user_id", loginUserId);
            params.put("followe_id", profileId);
            // StringRequest sends getParams as the POST form body. Every request in this class
            // adds ApiClient.signatureHash under "keyword".
            params.put("keyword", ApiClient.signatureHash);
            return params;
        }
    }

    /**
     * Sends the same fields as FollowRequest; only the URL chosen by the click handler differs.
     */
    public class UnfollowRequest extends StringRequest {
        public UnfollowRequest(int method, String url, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            //user_id: user id , followe_id : following id
            params.put("user_id", loginUserId);
            params.put("followe_id", profileId);
            params.put("keyword", ApiClient.signatureHash);
            return params;
        }
    }

    public class PostsRequest extends StringRequest {
        public PostsRequest(int method, String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            // Here user_id is the profile being listed and login_userid is the viewer, which is ""
            // when logged out.
            params.put("user_id", profileId);
            params.put("keyword", ApiClient.signatureHash);
            params.put("login_userid", loginUserId);
            return params;
        }
    }

    public class UserInfoResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            // Each reply first clears every spinner and the empty state and shows the list; the
            // branches below hide things again as needed.
            dataProgress.setVisibility(View.GONE);
            loadProgress.setVisibility(View.GONE);
            noPostsLayout.setVisibility(View.GONE);
            postsRecycler.setVisibility(View.VISIBLE);
            rootLayout.setVisibility(View.VISIBLE);
            try {
                JSONObject jsonObject_response = new JSONObject(response);
                if (jsonObject_response.getInt("status") == 1) {
                    // Clearing loading re-enables scroll paging; the empty-page branch below may
                    // set it back.
                    loading = false;
                    JSONObject userInfo = jsonObject_response.getJSONObject("data");
                    // Header fields are read only for page 1; later pages only append posts.
                    // Because retry resets page to 1, a retry refreshes the header too.
                    if (page == 1) {
                        nameView.setText(userInfo.getString("name"));
                        followersView.setText(userInfo.getString("followers"));
                        followingView.setText(userInfo.getString("following"));
                        postsCountView.setText("Posts (" + userInfo.getString("posts") + ")");
                        // A value other than 0 or 1 leaves the button text unchanged, while
                        // followState becomes non-zero, so a tap then sends an unfollow.
                        followState = userInfo.getInt("isFollow");
                        if (followState == 0)
                            followView.setText("Follow");
                        else {
                            if (followState == 1)
                                followView.setText("Following");
                        }

                        String photoUrl=userInfo.getString("photo");
                        // The photo loads only for URLs ending in .jpg or .png and only while the
                        // activity is not finishing; otherwise the layout's default image stays.
                        if (!UserInfoActivity.this.isFinishing() && (photoUrl.endsWith(".jpg") || photoUrl.endsWith(".png")))
                            com.bumptech.glide.Glide.with(UserInfoActivity.this).asBitmap().load(photoUrl).placeholder(R.drawable.profile_icon).into(profileImage);
                    }
                    JSONArray postsArray = userInfo.getJSONArray("posts_list");
                    // An empty page ends paging: reachedEnd and loading both stay true. If it is
                    // the first page, the no-posts view replaces the list.
                    if (postsArray.length() == 0) {
                        reachedEnd = true;
                        loading = true;
                        if (firstPage) {
                            noPostsLayout.setVisibility(View.VISIBLE);
                            postsRecycler.setVisibility(View.GONE);
                        }
                    } else {
                        for (int i = 0; i < postsArray.length(); i++)
                            posts.add(postsArray.getJSONObject(i));
                    }
                    postsAdapter.notifyDataSetChanged();
                } else {
                    // A status other than 1 stops paging. On the first page it also shows the
                    // retry layout in place of the content.
                    if (firstPage) {
                        retryLayout.setVisibility(View.VISIBLE);
                        rootLayout.setVisibility(View.GONE);
                    }
                    reachedEnd = true;
                    loading = true;
                }
                // Cleared after any parsed reply, including a failed status, so later errors no
                // longer show the retry layout.
                firstPage = false;
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure leaves loading true, so scrolling requests nothing more until
                // retry resets the state.
                loading = true;
            }


        }
    }

    public class LoadErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Errors of type NetworkError show the connection-check text. All other errors show the generic
            // retry text.
            retryTextView.setText(getString((error instanceof NetworkError) ? R.string.connection_check : R.string.retry));
            loading = true;
            loadProgress.setVisibility(View.GONE);
            dataProgress.setVisibility(View.GONE);
            // The retry layout takes over only when nothing has been shown yet. Later failures
            // keep the list and step back a page, so the next scroll to the end asks for it again.
            if (firstPage) {
                retryLayout.setVisibility(View.VISIBLE);
                rootLayout.setVisibility(View.GONE);
            } else {
                // Example: page 3 fails, page drops to 2 and loading clears, so the next scroll to
                // the end increments to 3 and sends it again.
                page--;
                loading = false;
            }
        }
    }

    public void loadPosts() {
        // The page number is appended to the URL as is, for example userInfoUrl + "2", while the
        // ids travel in the POST body.
        String url = ApiClient.userInfoUrl + page;
        Request postsRequest = new PostsRequest(Request.Method.POST, url, new UserInfoResponseListener(), new LoadErrorListener());
        postsRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1));
        RequestQueueProvider.getInstance(UserInfoActivity.this).getRequestQueue().add(postsRequest);
    }

    @Override
    public void onStop() {
        super.onStop();
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Records whether the screen was on when the activity stopped; onResume uses this to tell
        // a return to the screen from a screen switch-off.
        wasScreenOn = powerManager.isScreenOn();
    }

    public class PostsMerger extends AsyncTask<Void, Void, Void> {
        // A copy, so the list the adapter was given changes only on the main thread, with the
        // adapter refresh.
        public final List<JSONObject> posts = new ArrayList<>(UserInfoActivity.this.posts);

        @Override
        public Void doInBackground(Void... params) {
            // Each post goes through up to three passes: removal if its id is in userItems,
            // replacement by a popularItems object with the same id, then an isFollow update from
            // any marker that matches its user_id.
            postLoop:
            for (int itemPos = 0; itemPos < posts.size(); itemPos++) {
                JSONObject jsonObject_post = posts.get(itemPos);
                if (ApiClient.userItems.size() != 0)
                    for (int i = 0; i < ApiClient.userItems.size(); i++) {
                        try {
                            // The next post moves into this index, and the removed one needs no
                            // further step.
                            if (jsonObject_post.getString("id").equals(ApiClient.userItems.get(i).getString("id"))) {
                                posts.remove(itemPos--);
                                continue postLoop;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                if (ApiClient.popularItems.size() != 0)
                    for (int i = 0; i < ApiClient.popularItems.size(); i++) {
                        JSONObject popularItem = ApiClient.popularItems.get(i);
                        try {
                            if (jsonObject_post.getString("id").equals(popularItem.getString("id"))) {
                                // Remove then add at the same index swaps the post in place.
                                // Pointing jsonObject_post at the new object makes the marker pass
                                // below edit the replacement.
                                posts.remove(itemPos);
                                posts.add(itemPos, popularItem);
                                jsonObject_post = popularItem;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                if (ApiClient.followMarkers.size() != 0) {
                    for (int i = 0; i < ApiClient.followMarkers.size(); i++) {
                        try {
                            // The prefix includes "/", so user "7" matches "7/Follow" but not
                            // "17/Follow". A marker ending in "nfollow" sets isFollow to 0; any
                            // other match sets it to 1.
                            if (ApiClient.followMarkers.get(i).startsWith(jsonObject_post.getString("user_id") + "/")) {
                                if (ApiClient.followMarkers.get(i).endsWith("nfollow"))
                                    jsonObject_post.put("isFollow", 0);
                                else
                                    jsonObject_post.put("isFollow", 1);
                                // put changes the object in place. The copy and the activity's
                                // list hold the same objects, so the remove and add only keep it
                                // at the same index.
                                posts.remove(itemPos);
                                posts.add(itemPos, jsonObject_post);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            Handler handler = new Handler();
            // Handler() binds to the thread running onPostExecute, the main thread. The merged list
            // and the refresh therefore apply there 200 ms after the merge.
            handler.postDelayed(new AdapterRefresher(), 200);
            super.onPostExecute(aVoid);
        }

        public class AdapterRefresher implements Runnable {
            @Override
            public void run() {
                // Refills the adapter's own list object from the merged copy, so posts removed,
                // swapped or edited in the background appear together with this refresh.
                UserInfoActivity.this.posts.clear();
                UserInfoActivity.this.posts.addAll(posts);
                postsAdapter.notifyDataSetChanged();
            }
        }
    }
}
