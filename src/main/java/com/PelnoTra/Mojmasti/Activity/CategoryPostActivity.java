/*
 * Loads a tag's posts from itemsByTagUrl + page. loadPosts queues the request.
 * PostsResponseListener appends the page and clears loading, or sets reachedEnd.
 * PostsErrorListener steps page back and clears loading. PaginationScrollListener asks for the
 * next page once the last item is on screen. These four share the page, loading and reachedEnd
 * fields, and all run on the main thread.
 */
package com.PelnoTra.Mojmasti.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.VideoPostAdapter;
import app.network.ApiClient;
import app.network.RequestQueueProvider;

import cn.jzvd.Jzvd;

import com.PelnoTra.Mojmasti.R;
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

/**
 * The posts of one tag ("cat_id", titled "name"), 10 a page, the next page loaded when the end of
 * the list comes into view. A tap opens the details, which page the same tag.
 */
public class CategoryPostActivity extends AppCompatActivity {
    public List<JSONObject> posts = new ArrayList<>();
    public VideoPostAdapter postsAdapter;
    public RecyclerView recyclerView;
    public LinearLayoutManager layoutManager;
    public ProgressBar loadProgress, dataProgress;
    public TextView messageView;
    public String catId, userId;
    public SharedPreferences prefs;
    /**
     * One-based, and appended straight to the URL.
     */
    public int page = 1;
    /**
     * loading blocks a second request while one is in flight; reachedEnd stops paging after a
     * status other than 1.
     */
    public boolean loading = true, reachedEnd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_post);
        catId = getIntent().getStringExtra("cat_id");
        setTitle(getIntent().getStringExtra("name"));
        prefs = getSharedPreferences("myPref", MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        recyclerView = findViewById(R.id.recycler_post);
        loadProgress = findViewById(R.id.pb_load);
        dataProgress = findViewById(R.id.pb_data);
        messageView = findViewById(R.id.tv_message);

        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        // The adapter holds the same posts list, so appending to it and calling
        // notifyDataSetChanged shows a new page.
        postsAdapter = new VideoPostAdapter(this, posts, "cat");
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(postsAdapter);
        recyclerView.addOnScrollListener(new PaginationScrollListener());
        // A failed first page shows its error here; a tap asks for it again.
        messageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing once a page has loaded, or once reachedEnd is set, so a "no posts"
                // message cannot be tapped into another request.
                if (posts.size() == 0 && !reachedEnd) {
                    messageView.setVisibility(View.GONE);
                    loadProgress.setVisibility(View.VISIBLE);
                    loadPosts();
                }
            }
        });
        loadPosts();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The details screen sends categoryId as the tag of the posts it pages.
        ApiClient.categoryId = catId;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses any video that is playing while this screen is not in front.
        Jzvd.goOnPlayOnPause();
    }

    public class PaginationScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            int visibleItemCount = layoutManager.getChildCount();
            int totalItemCount = layoutManager.getItemCount();
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            // With 10 items, 3 on screen and the first visible at 7, 3 + 7 >= 10 loads the next
            // page. firstVisibleItemPosition > 0 keeps an empty list (-1) or one that fits on
            // screen (0) from paging.
            if (!reachedEnd && !loading && visibleItemCount + firstVisibleItemPosition >= totalItemCount && firstVisibleItemPosition > 0) {
                dataProgress.setVisibility(View.VISIBLE);
                // The page number advances before the request; the error listener undoes it.
                page++;
                loading = true;
                loadPosts();
            }
        }
    }

    public void loadPosts() {
        // Also set here because the first load and the retry tap call this directly, without the
        // scroll listener.
        loading = true;
        StringRequest request = new StringRequest(Request.Method.POST, ApiClient.itemsByTagUrl + page, new PostsResponseListener(), new PostsErrorListener()) {
            @Override
            public Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // These are the field names the request sends, "languges" included. main_lang is
                // "" when unset.
                params.put("languges", prefs.getString("main_lang", ""));
                params.put("keyword", ApiClient.signatureHash);
                params.put("user_id", userId);
                params.put("imgcat_id", catId);
                params.put("login_userid", userId);
                return params;
            }
        };
        // 8000 ms timeout with one retry.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1f));
        RequestQueueProvider.getInstance(this).getRequestQueue().add(request);
    }

    public class PostsResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(String response) {
            loadProgress.setVisibility(View.GONE);
            dataProgress.setVisibility(View.GONE);
            try {
                JSONObject object = new JSONObject(response);
                if (object.getInt("status") == 1) {
                    JSONArray data = object.getJSONArray("data");
                    // Posts are appended in the order the server sends them. A status of 1 with an
                    // empty data array adds nothing but still clears loading.
                    for (int i = 0; i < data.length(); i++) {
                        posts.add(data.getJSONObject(i));
                    }
                    postsAdapter.notifyDataSetChanged();
                    loading = false;
                } else {
                    // loading stays true on this path, but reachedEnd alone already stops the
                    // scroll listener.
                    reachedEnd = true;
                    if (posts.size() == 0) {
                        messageView.setText(R.string.no_posts);
                        messageView.setVisibility(View.VISIBLE);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // A response that cannot be parsed ends paging like a status other than 1, but
                // shows no message, even on an empty list.
                reachedEnd = true;
            }
        }
    }

    public class PostsErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(VolleyError error) {
            loadProgress.setVisibility(View.GONE);
            dataProgress.setVisibility(View.GONE);
            // The failed page is asked for again by the next scroll.
            if (page > 1) {
                page--;
            }
            loading = false;
            if (posts.size() == 0) {
                // A NetworkError shows the connection message. Other failures, such as a timeout
                // or a server error, show the retry text.
                messageView.setText(error instanceof NetworkError ? R.string.connection_check : R.string.retry);
                messageView.setVisibility(View.VISIBLE);
            }
        }
    }
}
