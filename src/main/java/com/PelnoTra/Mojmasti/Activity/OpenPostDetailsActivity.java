/*
 * Shows a vertically swiped feed of posts, starting at a chosen position, and pages in more posts
 * from the backend as the user nears the end. onCreate copies ApiClient.postsToOpen into this
 * screen's own list and publishes it, together with the pager and page type, through static fields
 * that other code can reach. onResume puts them back after another screen has used them.
 * PageChangeListener decides when to call loadPosts, which builds a URL and form fields from
 * pageType and page; PostsResponseListener appends the parsed posts and refreshes the adapter.
 * After a resume that follows a stop with the screen on, FilterPostsTask removes, replaces or
 * updates posts using ApiClient's userItems, popularItems and followMarkers lists.
 */
package com.PelnoTra.Mojmasti.Activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.feed.PostPagerAdapter;
import app.fragment.ContentFragment;
import app.network.ApiClient;
import app.network.RequestQueueProvider;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.Jzvd;

import com.PelnoTra.Mojmasti.Adapter.VerticalViewPager;
import com.PelnoTra.Mojmasti.R;

import com.android.volley.DefaultRetryPolicy;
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

public class OpenPostDetailsActivity extends AppCompatActivity {

    /**
     * Static, so it is shared with any other instance of this screen; onResume reassigns it to
     * this instance's pager.
     */
    public static VerticalViewPager viewPager;
    public PostPagerAdapter adapter;
    /**
     * Set by onStop from the screen state. onResume runs the filter only when this is true, and
     * the first resume just sets it to true.
     */
    private boolean screenWasOn = false;
    /**
     * Static shared list that the pager pages read; it points to ownPosts whenever this screen is
     * resumed.
     */
    public static List<JSONObject> posts = new ArrayList<>();
    public SharedPreferences preferences;
    public String userId;
    /**
     * The last page number already held; PageChangeListener increments it before each fetch.
     */
    public int page = 1;
    public boolean isLoading;
    public static String pageType;
    public String profileUserId;
    public boolean loadFailed;
    private int initialPosition;
    /**
     * This instance's post list. Kept separate so it can be restored into the static posts after
     * another details screen replaces it.
     */
    private List<JSONObject> ownPosts;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_post_details);

        // The copy is taken and the source cleared at once, so a later screen opening posts starts
        // from an empty ApiClient.postsToOpen.
        posts = ownPosts = new ArrayList<>(ApiClient.postsToOpen);
        ApiClient.postsToOpen.clear();

        pageType = getIntent().getStringExtra("name");
        initialPosition = getIntent().getIntExtra("pos", 0);

        // Assumes 10 posts per page. For 25 posts, (25 − 1) / 10 = 2, plus 1 gives page 3, so the
        // next fetch asks for page 4. An empty list gives −1 / 10 = 0 (integer division truncates
        // toward zero), so page becomes 1.
        page = ((posts.size() - 1) / 10) ;
        page = page + 1;
        Log.d("ASD", "Data Load Oncreate Open------" + posts.size());
        setupViewPager();
        preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        userId = preferences.getString("user_id", "");

        if (pageType.equals("user")) {
            // Only the "user" type needs the profile owner's id, which getParams sends as user_id.
            profileUserId = getIntent().getStringExtra("id");
        }

        if (pageType.equals("cat1")) {
            // For "cat1", the list is reloaded from page 1; PostsResponseListener clears posts on
            // that reply, so the list is replaced instead of appended.
            page = 1;
            loadPosts();
        }
        // Runs after setupViewPager has attached the adapter, so the pager opens on the tapped
        // post.
        viewPager.setCurrentItem(initialPosition);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        final View activityRootView = findViewById(R.id.root);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new KeyboardLayoutListener(activityRootView));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses video playback whenever the screen leaves the foreground.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A details screen opened from this one (an author's post) took over the shared list, pager and type
        posts = ownPosts;
        // The static pager and type are restored together with posts, so loadPosts and the page
        // listener act on this screen again.
        viewPager = findViewById(R.id.viewPager);
        pageType = getIntent().getStringExtra("name");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Filtering is needed only when the list is non-empty and at least one of the three
        // ApiClient change lists has entries.
        if (screenWasOn && posts.size() > 0 && (ApiClient.popularItems.size() != 0 ||
                ApiClient.followMarkers.size() != 0 ||
                ApiClient.userItems.size() != 0)) {
            new FilterPostsTask().execute();
        } else {
            screenWasOn = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // If the screen was off when stopped, for example because the device was locked, the next
        // resume skips filtering.
        screenWasOn = pm.isScreenOn();
    }

    /**
     * For each post it drops the post if its id is in userItems, swaps in the matching
     * popularItems object, and sets isFollow from the followMarkers that start with the post's
     * user_id and a slash.
     */
    public class FilterPostsTask extends AsyncTask<Void, Void, Void> {
        // A copy, so the list the pager shows changes only on the main thread, with the adapter
        // refresh in onPostExecute.
        public final List<JSONObject> posts = new ArrayList<>(ownPosts);

        @Override
        public Void doInBackground(final Void... params) {
            postLoop:
            for (int i = 0; i < posts.size(); i++) {
                JSONObject post = posts.get(i);
                if (ApiClient.userItems.size() != 0) {
                    for (int j = 0; j < ApiClient.userItems.size(); j++) {
                        try {
                            final JSONObject jsonItem = ApiClient.userItems.get(j);
                            if (post.getString("id").equals(jsonItem.getString("id"))) {
                                // The next post moves into this index, and the removed one needs
                                // no further step.
                                posts.remove(i--);
                                continue postLoop;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (ApiClient.popularItems.size() != 0) {
                    for (int j = 0; j < ApiClient.popularItems.size(); j++) {
                        JSONObject jsonItem = ApiClient.popularItems.get(j);
                        try {
                            if (post.getString("id").equals(jsonItem.getString("id"))) {
                                posts.remove(i);
                                posts.add(i, jsonItem);
                                // Later checks use the replacement object, so follow markers are
                                // applied to what will be shown.
                                post = jsonItem;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (ApiClient.followMarkers.size() != 0) {
                    for (int j = 0; j < ApiClient.followMarkers.size(); j++) {
                        try {
                            // A marker starting with "42/" applies to every post whose user_id is
                            // 42. If it ends with "nfollow", isFollow becomes 0; otherwise it
                            // becomes 1. Markers are applied in list order, so the last matching
                            // one wins.
                            if (ApiClient.followMarkers.get(j).startsWith(post.getString("user_id") + "/")) {
                                if (ApiClient.followMarkers.get(j).endsWith("nfollow")) {
                                    // put changes the post object itself, which the copy shares
                                    // with ownPosts, because the list copy holds the same
                                    // JSONObject references.
                                    post.put("isFollow", 0);
                                } else {
                                    post.put("isFollow", 1);
                                }
                                posts.remove(i);
                                posts.add(i, post);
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
        public void onPostExecute(Void result) {
            // Replaces the contents in place rather than the reference, so the static posts, which
            // points to ownPosts after onResume, sees the filtered list.
            ownPosts.clear();
            ownPosts.addAll(posts);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        final ContentFragment f = currentFragment();
        // When the visible content page shows its second inner page, Back returns it to the first
        // page instead of closing the screen.
        if (f != null && f.viewPager.getCurrentItem() == 1) {
            f.viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(final boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Reapplies the full-screen flags each time the window regains focus.
            hideSystemUi();
        }
    }

    public class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        public final View view;

        public KeyboardLayoutListener(final View view) {
            this.view = view;
        }

        @Override
        public void onGlobalLayout() {
            final Rect r = new Rect();
            view.getWindowVisibleDisplayFrame(r);
            // The root height minus the visible frame height. For example, 1920 − 1200 = 720,
            // which is above 100 px, so a keyboard is taken to be open and the flags are
            // reapplied.
            final int heightDiff = view.getRootView().getHeight() - (r.bottom - r.top);

            if (heightDiff > 100) {
                hideSystemUi();
            }
        }
    }

    public void hideSystemUi() {
        final View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_FULLSCREEN
        );
    }

    public void scrollToPage(final int position) {
        // The Handler is bound to the calling thread's looper, so the scroll runs after the
        // current work on that thread finishes.
        final Handler handler = new Handler();
        handler.post(new ScrollRunnable(position));
    }

    public class ScrollRunnable implements Runnable {
        public final int position;

        public ScrollRunnable(final int position) {
            this.position = position;
        }

        @Override
        public void run() {
            if (viewPager != null) {
                // The factor of 6 is set both before and after the animated jump.
                viewPager.setScrollDurationFactor(6);
                Log.d("ASD", "Runnable Set current item : " + position);
                viewPager.setCurrentItem(position, true);
                viewPager.setScrollDurationFactor(6);
            }
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {

            // Loads the next page only near the end of the list and only at one position in each
            // ten. For example, with 20 posts, selecting position 18 gives 20 < 21 and 20 % 10 ==
            // 0, so page 3 is requested.
            if ((posts.size() < (position + 3)) && ((position + 2) % 10 == 0)) {
                page = page + 1;
                isLoading = true;
                loadPosts();
                Log.d("ASD", position + "-Load data called-----------" + page);
            }
        }

        @Override
        public void onPageScrollStateChanged(final int state) {
        }
    }

    public ContentFragment currentFragment() {
        // Returns the first fragment that is a ContentFragment with its user-visible hint set, or
        // null if there is none.
        for (final Fragment f : getSupportFragmentManager().getFragments()) {
            if (f != null && f.getUserVisibleHint() && f instanceof ContentFragment) {
                return (ContentFragment) f;
            }
        }

        return null;
    }

    public void setupViewPager() {
        viewPager = (VerticalViewPager) findViewById(R.id.viewPager);
        // The adapter is given the starting position as well as the fragment manager.
        adapter = new PostPagerAdapter(getSupportFragmentManager(), initialPosition);
        viewPager.setAdapter(adapter);
        viewPager.setScrollDurationFactor(6);

    }

    public void loadPosts() {
        // Chooses the endpoint from pageType, with the page number appended. "main" uses the
        // search URL when ApiClient.searchQuery is not blank, "profile" and "user" use the
        // user-info URL, "cat" and "cat1" use the by-tag URL, and any other type uses the bare
        // page number.
        String url = "";
        if (pageType.equals("main")) {
            if (ApiClient.searchQuery.trim().equals("")) {
                url = ApiClient.itemsUrl + page;
            } else {
                url = ApiClient.searchMainUrl + page;
            }
        }
        else if (pageType.equals("profile") || pageType.equals("user")) {
            url = ApiClient.userInfoUrl + page;
        } else {
            if (pageType.equals("cat") || pageType.equals("cat1")) {
                url = ApiClient.itemsByTagUrl + page;
            } else {
                url = String.valueOf(page);
            }
            // These page types also queue a request with an empty URL before the paged one
            Log.d("ASD", "Data Load View Open------" + page);
            final Request<String> emptyUrlRequest = new PostsRequest(Request.Method.POST, "", new PostsResponseListener(), new PostsErrorListener());
            emptyUrlRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
            RequestQueueProvider.getInstance(this).getRequestQueue().add(emptyUrlRequest);
        }
        Log.d("ASD", "Data Load View Open------" + page);
        final Response.Listener<String> listener = new PostsResponseListener();
        final Response.ErrorListener errorListener = new PostsErrorListener();
        final Request<String> request = new PostsRequest(Request.Method.POST, url, listener, errorListener);
        // 8000 ms timeout with one retry, whose timeout grows to 16000 ms with the 1.0 backoff.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
        RequestQueueProvider.getInstance(this).getRequestQueue().add(request);

    }

    public class PostsRequest extends StringRequest {

        public PostsRequest(final int requestMethod, final String url, final Response.Listener<String> listener, final Response.ErrorListener errorListener) {
            super(requestMethod, url, listener, errorListener);
        }

        /**
         * Read when Volley builds the body, so the current pageType, search query and category are
         * sent.
         */
        @Override
        public Map<String, String> getParams() {
            final Map<String, String> params = new HashMap<String, String>();
            params.put("languges", preferences.getString("main_lang", ""));
            params.put("keyword", ApiClient.signatureHash);

            if (pageType.equals("main")) {
                params.put("user_id", userId);
                if (ApiClient.searchQuery.trim().equals("")) {
                    // Used only when no search text is set; otherwise the search text is sent
                    // under "searchtittle".
                    params.put("categories_id", "21");
                } else {
                    params.put("searchtittle", ApiClient.searchQuery);
                }

            }

            if (pageType.equals("cat") || pageType.equals("cat1")) {
                params.put("user_id", userId);
                params.put("imgcat_id", ApiClient.categoryId);

            }

            // HashMap.put overwrites, so for "user" the profile owner's id wins in user_id.
            // "login_userid" always carries the signed-in id.
            params.put("user_id", userId);
            if (pageType.equals("user")) {
                params.put("user_id", profileUserId);
            }
            params.put("login_userid", userId);
            return params;
        }
    }

    public class PostsErrorListener implements Response.ErrorListener {
        @Override
        public void onErrorResponse(final VolleyError error) {
            // A failed fetch adds nothing; page has already been incremented, so the next trigger
            // asks for the following page.
            isLoading = false;
        }
    }

    public class PostsResponseListener implements Response.Listener<String> {
        @Override
        public void onResponse(final String response) {
            isLoading = true;
            try {
                final JSONObject objResponse = new JSONObject(response);

                // The status is compared as an integer here, unlike the string check on the login
                // screen.
                if (objResponse.getInt("status") == 1) {
                    JSONArray arrPosts;

                    if (pageType.equals("main") || pageType.equals("cat") || pageType.equals("cat1")) {
                        // The "main", "cat" and "cat1" replies carry the posts directly as the
                        // "data" array; other types carry them under data.posts_list.
                        arrPosts = objResponse.getJSONArray("data");
                        // The only reply that replaces the list is "cat1" page 1; every other
                        // reply appends.
                        if (pageType.equals("cat1") && page==1) posts.clear();
                        adapter.notifyDataSetChanged();
                        final List<JSONObject> list = new ArrayList<JSONObject>();
                        for (int i = 0; i < arrPosts.length(); i++) list.add(arrPosts.getJSONObject(i));
                        posts.addAll(list);
                        adapter.notifyDataSetChanged();
                        if (pageType.equals("cat1")) {
                        }
                    } else {
                        arrPosts = objResponse.getJSONObject("data").getJSONArray("posts_list");
                        if (pageType.equals("cat1") && page==1) {
                            posts.clear();
                            adapter.notifyDataSetChanged();
                        }
                        final List<JSONObject> list = new ArrayList<JSONObject>();
                        for (int i = 0; i < arrPosts.length(); i++) {
                            list.add(arrPosts.getJSONObject(i));
                        }
                        posts.addAll(list);
                        adapter.notifyDataSetChanged();
                        if (pageType.equals("cat1")) {
                        }
                    }
                } else {
                    // Set when the server status is not 1; the list is left unchanged.
                    loadFailed = true;
                }
            } catch (JSONException e) {
                // A malformed reply is only printed, and posts keeps whatever it held before.
                e.printStackTrace();
            }
        }
    }


}
