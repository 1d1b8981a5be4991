/*
 * Shows one page-by-page list of either the followers or the followed accounts of a profile,
 * chosen by the "position" argument (0 means followers). onCreateView wires the views and adapter
 * and makes the first loadData call, which POSTs to one of four endpoints with the page number in
 * the URL. ResponseListener replaces the list on the first page and appends on later ones, while
 * ErrorListener and parse failures show a retry panel. The shared flags page, isFirstPage, isEnd
 * and isLoadingMore gate ScrollListener's next-page requests, and refresh, retry and
 * RefreshRunnable reset them to page 1 before loading again.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.feed.FollowAdapter;
import app.network.ApiClient;
import app.network.RequestQueueProvider;

import cn.jzvd.Jzvd;

import com.PelnoTra.Mojmasti.Activity.FollowersActivity;
import com.PelnoTra.Mojmasti.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    public boolean isFollowers;
    public RecyclerView recyclerView;
    public int position;
    public SharedPreferences prefs;
    public FollowAdapter adapter;
    public String profileId;
    public String userId;
    /**
     * Set true when the server answers with a status other than 1 or the request fails, and from
     * then on ScrollListener asks for no more pages.
     */
    public boolean isEnd = false;
    public ProgressBar loadingBar;
    public ProgressBar moreBar;
    public TextView emptyText;
    public LinearLayout emptyLayout;
    public TextView retryButton;
    public TextView retryText;
    public LinearLayout retryLayout;
    /**
     * Starts true so ScrollListener fires nothing until the first page's answer sets it false.
     */
    public boolean isLoadingMore = true;
    /**
     * True until an answer is handled; decides whether items are cleared or appended and whether
     * the empty or retry panel may replace the list.
     */
    public boolean isFirstPage = true;
    public Activity activity;
    public LinearLayoutManager layoutManager;
    public SwipeRefreshLayout swipeRefresh;
    public boolean isOwnProfile;
    public List<JSONObject> items = new ArrayList<>();
    /**
     * One-based page number appended to the request URL.
     */
    public int page = 1;
    public String logTag = "_C2802d_Followers_following_fragment";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an AppCompatActivity host is kept; otherwise activity stays null, and onCreateView
        // and loadData both use it.
        if (context instanceof androidx.appcompat.app.AppCompatActivity) {
            activity = (androidx.appcompat.app.AppCompatActivity) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = LayoutInflater.from(activity).inflate(R.layout.fragment_follow, null);
        layoutManager = new LinearLayoutManager(activity);
        recyclerView = view.findViewById(R.id.recycler_follow);
        loadingBar = view.findViewById(R.id.pb_data);
        moreBar = view.findViewById(R.id.pb_more);
        emptyText = view.findViewById(R.id.tv_nofollow);
        retryButton = view.findViewById(R.id.tv_retry);
        retryText = view.findViewById(R.id.tv_retrytext);
        retryLayout = view.findViewById(R.id.ll_retry);
        emptyLayout = view.findViewById(R.id.ll_nofollow);
        swipeRefresh = view.findViewById(R.id.swipe_refresh_layout);

        Bundle arguments = getArguments();
        // The arguments bundle must exist and carry "position" and "profile_id"; getArguments()
        // returns null when none were set.
        position = arguments.getInt("position");
        profileId = arguments.getString("profile_id");
        swipeRefresh.setOnRefreshListener(this);

        prefs = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        // A missing stored user id reads as "", and equalsIgnoreCase(null) is false, so a null
        // profileId always counts as another user's profile.
        userId = prefs.getString("user_id", "");
        isOwnProfile = userId.equalsIgnoreCase(profileId);

        isFollowers = position == 0;
        emptyText.setText(getString(isFollowers ? R.string.no_followers : R.string.no_following));

        adapter = new FollowAdapter(activity, items, isFollowers);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        // This first load runs with isFirstPage and isLoadingMore both true, so scroll events
        // cannot request page 2 until it answers.
        loadData();

        recyclerView.addOnScrollListener(new ScrollListener());

        retryButton.setOnClickListener(new RetryClickListener());
        return view;
    }

    @Override
    public void onRefresh() {
        page = 1;
        isFirstPage = true;
        isEnd = false;
        // No later page is asked for before the first page's answer.
        isLoadingMore = true;
        emptyLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        loadData();
    }

    /**
     * Shown only after a first-page failure, and every failure path leaves isLoadingMore true, so
     * it is not reset here.
     */
    public class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            page = 1;
            isFirstPage = true;
            isEnd = false;
            // The full-screen spinner replaces the list until ResponseListener or ErrorListener
            // hides it again.
            loadingBar.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            loadData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared so ErrorListener, which may still run after this, skips its string lookups.
        activity = null;
        // Stops every video player the Jzvd library is holding.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // followListsStale is cleared by RefreshRunnable after it reloads, so each time the flag is
        // set, only one delayed reload (500 ms) runs.
        if (visible && FollowersActivity.followListsStale) {
            new Handler().postDelayed(new RefreshRunnable(), 500);
        }
    }

    public class RefreshRunnable implements Runnable {
        @Override
        public void run() {
            page = 1;
            isFirstPage = true;
            isEnd = false;
            // The view fields are still null if the menu becomes visible before onCreateView has
            // run.
            if (emptyLayout != null && retryLayout != null) {
                emptyLayout.setVisibility(View.GONE);
                retryLayout.setVisibility(View.GONE);
            }
            loadData();
            // Cleared once the request is queued, not when it answers.
            FollowersActivity.followListsStale = false;
        }
    }

    public void loadData() {
        // Own profile and other profiles use different endpoints
        String url;
        if (isOwnProfile) {
            // For example, on the user's own profile at position 1 this picks followingListUrl; on
            // another profile it would pick partnerFollowingUrl.
            url = isFollowers ? ApiClient.followersUrl : ApiClient.followingListUrl;
        } else {
            url = isFollowers ? ApiClient.partnerFollowersUrl : ApiClient.partnerFollowingUrl;
        }

        // Request method 1 is POST
        ParamsRequest request = new ParamsRequest(1, url + "/" + page, new ResponseListener(), new ErrorListener());
        // 8000 ms timeout with one retry; the backoff multiplier of 1.0 keeps the retry's timeout
        // at 8000 ms as well.
        request.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(8000, 1, 1.0f));
        com.android.volley.RequestQueue queue = RequestQueueProvider.getInstance(activity).getRequestQueue();
        // The log gets a copy of the parameters without the "keyword" entry.
        Map<String, String> loggedParams = new HashMap<>(request.getParams());
        loggedParams.remove("keyword");
        Log.d(logTag, "m10844r0: " + loggedParams);
        queue.add(request);
    }

    public class ParamsRequest extends com.android.volley.toolbox.StringRequest {
        public ParamsRequest(int method, String url, com.android.volley.Response.Listener listener, com.android.volley.Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getParams() {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", userId);
            params.put("keyword", ApiClient.signatureHash);
            params.put("partner_id", profileId);
            return params;
        }
    }

    public class ResponseListener implements com.android.volley.Response.Listener {
        @Override
        public void onResponse(Object response) {
            // StringRequest delivers the body as a String, so the cast holds.
            String responseStr = (String) response;
            loadingBar.setVisibility(View.GONE);
            moreBar.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The spinners and the refresh indicator are cleared for every answer, whatever its
            // status.
            swipeRefresh.setRefreshing(false);

            try {
                JSONObject jsonObject = new JSONObject(responseStr);
                // Status 1 means the page has rows; isLoadingMore turns false here, which lets
                // ScrollListener ask for the next page.
                if (jsonObject.getInt("status") == 1) {
                    isEnd = false;
                    isLoadingMore = false;
                    if (isFirstPage) {
                        // Clearing only on the first page lets a refresh replace the list rather
                        // than append duplicates.
                        items.clear();
                    }
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    for (int i = 0; i < dataArray.length(); i++) {
                        items.add(dataArray.getJSONObject(i));
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    isEnd = true;
                    isLoadingMore = true;
                    // A non-1 status on a later page stops paging quietly; on the first page it
                    // shows the empty message instead of the list.
                    if (isFirstPage) {
                        recyclerView.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Runs after either branch, so later answers append and never show the empty
                // panel.
                isFirstPage = false;
            } catch (JSONException e) {
                e.printStackTrace();
                // A parse failure stops paging until a refresh or retry resets isEnd. On the first
                // page it offers the retry, as a failed request does.
                isEnd = true;
                isLoadingMore = true;
                if (isFirstPage) {
                    retryLayout.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
            }
        }
    }

    public class ErrorListener implements com.android.volley.Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The retry text changes only while the fragment still has its activity; a
            // NetworkError gets the connection message, other errors the generic retry text.
            if (activity != null) {
                if (error instanceof com.android.volley.NetworkError) {
                    retryText.setText(activity.getString(R.string.connection_check));
                } else {
                    retryText.setText(activity.getString(R.string.retry));
                }
            }

            // A failed later page leaves the list visible and only stops paging.
            if (isFirstPage) {
                retryLayout.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            }
            loadingBar.setVisibility(View.GONE);
            moreBar.setVisibility(View.GONE);
            swipeRefresh.setRefreshing(false);
            isEnd = true;
            isLoadingMore = true;
        }
    }

    public class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // The last visible row must reach the end of the list. With 10 rows, the first visible
            // row at 4 and 6 rows visible, 4 + 6 = 10 ≥ 10, so page 2 is requested;
            // firstVisibleItemPosition > 0 means the list has been scrolled past its top row.
            if (!isEnd && !isLoadingMore && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition > 0 && totalItemCount >= adapter.getItemCount()) {
                moreBar.setVisibility(isFirstPage ? View.GONE : View.VISIBLE);
                page++;
                // Set before loadData so later scroll callbacks cannot queue the same page twice.
                isLoadingMore = true;
                loadData();
            }
        }
    }
}
