/*
 * Robolectric tests that drive MainActivity's feed page against a local ApiServer. Each test
 * starts the server in setUp and seeds it through the same form and multipart endpoints the app
 * calls. It then opens the feed with chosen saved languages, acts on the fragment's public views
 * and fields, and checks its post list, its visibility states and the activities it starts.
 * Started activities are read one at a time from the application's queue through next(), so each
 * test consumes or drains that queue in the order its taps happen. tearDown stops whichever server
 * the field holds at the end.
 */
package com.PelnoTra.Mojmasti;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.PelnoTra.Mojmasti.Activity.CategoryActivity;
import com.PelnoTra.Mojmasti.Activity.CategoryPostActivity;
import com.PelnoTra.Mojmasti.Activity.LoginActivity;
import com.PelnoTra.Mojmasti.Activity.OpenPostDetailsActivity;
import com.PelnoTra.Mojmasti.Activity.ProfileActivity;
import com.PelnoTra.Mojmasti.Activity.UploadActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import app.fragment.MyStatusFragment;
import app.network.ApiClient;
import server.ApiServer;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: the feed tab (MyStatusFragment, page 3 of MainActivity) against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-hdpi")
public class FeedTabTest {
    /**
     * Tests that stop and restart the server reassign this field, so tearDown stops the one
     * running last.
     */
    ApiServer server;
    Application app = RuntimeEnvironment.getApplication();
    /**
     * The id the server returned at registration; upload sends it as user_id, and one test stores
     * it as the logged-in user.
     */
    String userId;
    /**
     * Kept so a test can pause and resume MainActivity once the feed is open.
     */
    ActivityController<MainActivity> mainController;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        // Static fields keep their values from one test to the next, so the search flag and the
        // queue of posts to open are reset before each test.
        MyStatusFragment.searching = false;
        ApiClient.postsToOpen.clear();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    void register() throws Exception {
        // Registers a user through the form endpoint and keeps the id from the response's data
        // object.
        userId = new JSONObject(call("register", "app_id=1&name=Asha&facebook_id=g1")).getJSONObject("data").getString("id");
    }

    /** A user, the tags "dance" (1) and "food" (2), 12 English posts and 2 Hindi ones. */
    void seed() throws Exception {
        register();
        call("addTag", "categoriesname=dance");
        call("addTag", "categoriesname=food");
        // Posts 1 to 3 carry tag 1 and the rest no tag. With the Hindi song's "1,2", dance ends up
        // with 4 posts and food with 2, the counts the see-all test expects.
        for (int i = 1; i <= 12; i++) {
            upload("English post " + i, "English", i <= 3 ? "1" : "");
        }
        // Hindi song is uploaded last, so a newest-first feed lists it before Hindi festival.
        upload("Hindi festival", "Hindi", "2");
        upload("Hindi song", "Hindi", "1,2");
    }

    String call(String path, String form) throws Exception {
        // Sends the form text as UTF-8 bytes and returns the raw response body.
        return send(path, "application/x-www-form-urlencoded", form.getBytes(UTF_8));
    }

    void upload(String title, String language, String tags) throws Exception {
        StringBuilder body = new StringBuilder();
        // Pairs of field name and value, written as one multipart part each, in order; the field
        // names are sent exactly as the server reads them.
        String[] parts = {"user_id", userId, "title", title, "languge", language, "tagcatid", tags, "filetype", "image"};
        for (int i = 0; i < parts.length; i += 2) {
            body.append("--b\r\nContent-Disposition: form-data; name=\"").append(parts[i]).append("\"\r\n\r\n").append(parts[i + 1]).append("\r\n");
        }
        // The file part carries the four text bytes "jpeg" and closes the body with the boundary b
        // followed by two dashes.
        body.append("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n\r\njpeg\r\n--b--\r\n");
        send("uploadItem", "multipart/form-data; boundary=b", body.toString().getBytes(UTF_8));
    }

    String send(String path, String type, byte[] body) throws Exception {
        // The URL is the app's base_url string resource plus the endpoint path, so requests reach
        // the same server the app under test calls.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.base_url) + path).openConnection();
        // setDoOutput makes the connection send the body as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        // Reading the input stream runs the request; an error status makes it throw, which fails
        // the calling test.
        return new String(c.getInputStream().readAllBytes(), UTF_8);
    }

    /** Starts MainActivity with the given saved languages and selects the feed page, as the bottom navigation does. */
    MyStatusFragment openFeed(String languages) {
        // The languages are stored before the activity starts, so the fragment sees them when it
        // loads. An empty string leaves the feed on its language picker, as the first test checks.
        app.getSharedPreferences("myPref", 0).edit().putString("main_lang", languages).apply();
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.ring);
        TestSupport.idle(100);
        // The feed is taken as the third fragment the manager holds.
        MyStatusFragment feed = (MyStatusFragment) main.getSupportFragmentManager().getFragments().get(2);
        // With languages set, waits until either the first page has arrived or the retry layout
        // shows, which also covers the server-down test.
        if (!languages.isEmpty()) TestSupport.waitUntil("first page", () -> feed.posts.size() > 0 || feed.retryLayout.getVisibility() == View.VISIBLE);
        return feed;
    }

    List<String> titles(List<JSONObject> posts) {
        List<String> titles = new ArrayList<>();
        // optString gives an empty string for a post without a title, so the list keeps one entry
        // per post.
        for (JSONObject post : posts) titles.add(post.optString("title"));
        return titles;
    }

    /** The row of a list whose text view with the given id shows the text. */
    View row(RecyclerView list, String text, int id) {
        TestSupport.idle(100);
        // Only attached children are searched, so the wanted row must be among the rows the list
        // currently holds.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t.getText().toString().equals(text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    Intent next() {
        // Each call removes and returns the oldest intent started so far, or null when none
        // remain.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void choosingALanguageShowsOnlyItsPosts() throws Exception {
        seed();
        MyStatusFragment feed = openFeed("");
        // With no stored language the picker shows, and Go with nothing picked only raises the
        // select_language toast.
        assertEquals(View.VISIBLE, feed.languageLayout.getVisibility());
        feed.goButton.performClick();
        assertEquals(app.getString(R.string.select_language), ShadowToast.getTextOfLatestToast());
        // Tapping the tag text of the Hindi row picks that language.
        row(feed.languageRecycler, "Hindi", R.id.tv_tag).findViewById(R.id.tv_tag).performClick();
        feed.goButton.performClick();
        TestSupport.waitUntil("Hindi posts", () -> feed.posts.size() == 2);
        // Newest first: Hindi song was uploaded after Hindi festival.
        assertEquals(List.of("Hindi song", "Hindi festival"), titles(feed.posts));
        // The pick is saved under main_lang, the same key openFeed writes.
        assertEquals("Hindi", app.getSharedPreferences("myPref", 0).getString("main_lang", ""));
        TestSupport.idle(100);
        assertEquals(View.GONE, feed.languageLayout.getVisibility());
        // Two posts give two rows once the picker is hidden.
        assertEquals(2, feed.recyclerView.getChildCount());
    }

    @Test
    public void scrollingLoadsTheNextPage() throws Exception {
        seed();
        MyStatusFragment feed = openFeed("English");
        // Newest first, page one holds English posts 12 down to 3.
        assertEquals(10, feed.posts.size());
        // a page that failed is asked for again on the next scroll
        server.stop();
        // A long scroll down with the server stopped asks for page two, which fails; waiting until
        // loading is false lets that failed request end first.
        feed.recyclerView.scrollBy(0, 5000);
        TestSupport.waitUntil("the failed page", () -> !feed.loading);
        server = TestSupport.startServer();
        // The restarted server is seeded again so that page two can be served.
        seed();
        // A small scroll up and a long one down make the list ask for the next page once more.
        feed.recyclerView.scrollBy(0, -100);
        feed.recyclerView.scrollBy(0, 5000);
        TestSupport.waitUntil("page 2", () -> feed.posts.size() == 12);
        // Page two adds posts 2 and 1, so index 11 is English post 1.
        assertEquals("English post 1", feed.posts.get(11).optString("title"));
    }

    @Test
    public void searchFindsATitleWordFromThreeLetters() throws Exception {
        seed();
        MyStatusFragment feed = openFeed("English,Hindi");
        List<String> all = titles(feed.posts);
        // Two letters start no search, so the list stays the full feed.
        feed.searchEdit.setText("fe");
        TestSupport.idle(500);
        assertEquals(all, titles(feed.posts));
        // typed on before the first search answers
        feed.searchEdit.setText("fes");
        // Only the last query's answer may remain: once settled, the list holds just Hindi
        // festival, with no leftover result for "fes".
        feed.searchEdit.setText("festival");
        TestSupport.waitUntil("search result", () -> titles(feed.posts).contains("Hindi festival"));
        TestSupport.idle(500);
        assertEquals(List.of("Hindi festival"), titles(feed.posts));
        // Clearing the text brings back the unfiltered feed and resets the static searching flag.
        feed.searchEdit.setText("");
        TestSupport.waitUntil("feed again", () -> titles(feed.posts).equals(all));
        assertFalse(MyStatusFragment.searching);
        // Issue 17: with no language stored, as on a fresh install, a search finds in every language.
        app.getSharedPreferences("myPref", 0).edit().remove("main_lang").apply();
        feed.searchEdit.setText("song");
        TestSupport.waitUntil("search without a language", () -> titles(feed.posts).equals(List.of("Hindi song")));
        // The list stays visible with the search result in it.
        assertEquals(View.VISIBLE, feed.recyclerView.getVisibility());
    }

    @Test
    public void postsChangedElsewhereAreMergedWhenTheFeedResumes() throws Exception {
        seed();
        MyStatusFragment feed = openFeed("English");
        // A copy taken before the change, to compare the merged list against.
        List<JSONObject> shown = new ArrayList<>(feed.posts);
        TestSupport.changeElsewhere(shown, userId);
        mainController.pause().resume();
        // The merge counts as finished once ApiClient's follow markers are empty.
        TestSupport.waitUntil("the merge", () -> ApiClient.followMarkers.isEmpty());
        // After the merge the first two shown posts are gone and the other eight keep their order;
        // the first of them now has 7 downloads and a follow.
        assertEquals(titles(shown.subList(2, 10)), titles(feed.posts));
        assertEquals(7, feed.posts.get(0).optInt("downloads"));
        assertEquals(1, feed.posts.get(0).optInt("isFollow"));
        TestSupport.idle(100);
        // The top row's save counter shows the merged downloads value.
        assertEquals("7", ((TextView) feed.recyclerView.getChildAt(0).findViewById(R.id.tv_save)).getText().toString());
    }

    @Test
    public void aCategoryOpensItsPostsAfterTheInterstitial() throws Exception {
        seed();
        // The splash stores the server's ad config (ads on, AdMob interstitials).
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits until the splash has written ad_show_sequence to the default preferences, so the
        // feed opens with the ad config present.
        TestSupport.waitUntil("ad config", () -> PreferenceManager.getDefaultSharedPreferences(app).contains("ad_show_sequence"));
        MyStatusFragment feed = openFeed("English,Hindi");
        TestSupport.waitUntil("categories", () -> feed.categoryCard.getVisibility() == View.VISIBLE);
        // Drains every intent started so far, so the next one read belongs to the category tap.
        while (next() != null) {
            // what the splash started
        }
        row(feed.categoryRecycler, "food", R.id.tv_title).performClick();
        assertEquals(null, next()); // the interstitial comes first
        Intent[] opened = new Intent[1];
        // The lambda stores the intent it finds in the one-element array, since a lambda cannot
        // assign to a local variable.
        TestSupport.waitUntil("category opened", () -> (opened[0] = next()) != null);
        assertEquals(CategoryPostActivity.class.getName(), opened[0].getComponent().getClassName());
        // food is tag 2, and its posts are the two Hindi ones, song first as the newest.
        assertEquals("2", opened[0].getStringExtra("cat_id"));
        CategoryPostActivity category = Robolectric.buildActivity(CategoryPostActivity.class, opened[0]).setup().get();
        TestSupport.waitUntil("tag posts", () -> titles(category.posts).equals(List.of("Hindi song", "Hindi festival")));
        TestSupport.idle(100);
        // The second row opens the details at position 1.
        category.recyclerView.getChildAt(1).performClick();
        Intent details = next();
        assertEquals(OpenPostDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, details.getIntExtra("pos", -1));
    }

    @Test
    public void seeAllListsEveryCategoryWithItsThumbnails() throws Exception {
        seed();
        MyStatusFragment feed = openFeed("English,Hindi");
        TestSupport.waitUntil("categories", () -> feed.categoryCard.getVisibility() == View.VISIBLE);
        feed.seeAllLayout.performClick();
        Intent intent = next();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        CategoryActivity all = Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
        RecyclerView list = all.findViewById(R.id.recycler_category);
        TestSupport.idle(100);
        // Two tags give two rows.
        assertEquals(2, list.getChildCount());
        // dance has three English posts plus Hindi song; food has the two Hindi posts.
        assertEquals(4, thumbnailsShown(row(list, "dance", R.id.tv_name)));
        assertEquals(2, thumbnailsShown(row(list, "food", R.id.tv_name)));
    }

    /** Thumbnails of a CategoryActivity row that take room on screen (the images themselves are not decodable here). */
    int thumbnailsShown(View row) {
        // Counts thumbnails by measured size rather than by child count, so a slot whose image
        // takes no room is not counted.
        ViewGroup strip = row.findViewById(R.id.ll_addview);
        int shown = 0;
        for (int i = 0; i < strip.getChildCount(); i++) {
            View image = strip.getChildAt(i).findViewById(R.id.iv_post);
            if (image.getWidth() > 0 && image.getHeight() > 0) shown++;
        }
        return shown;
    }

    @Test
    public void pullToRefreshShowsNewPosts() throws Exception {
        seed();
        MyStatusFragment feed = openFeed("English");
        // Uploaded after the feed has loaded, so only a refresh can show it.
        upload("Fresh post", "English", "");
        long t = SystemClock.uptimeMillis();
        // A drag from y 50 down to 900 in 40-pixel steps (22 moves, from 60 to 900), all at one
        // timestamp, pulls the refresh layout far enough to start refreshing.
        feed.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 900; y += 40) {
            feed.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        feed.swipeRefresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 900, 0));
        assertTrue(feed.swipeRefresh.isRefreshing());
        // On a device the spinner's View.onAnimationEnd calls the refresh listener; Robolectric ends the animation
        // without calling it.
        TestSupport.idle(500);
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(feed.swipeRefresh.getChildAt(1)); // the spinner (0 is the list)
        // The new post is the newest, so it heads the list once the refresh listener has reloaded.
        TestSupport.waitUntil("refreshed", () -> feed.posts.get(0).optString("title").equals("Fresh post"));
        assertFalse(feed.swipeRefresh.isRefreshing());
    }

    @Test
    public void retryShowsWhileTheServerIsDownAndWorksOnceItIsBack() throws Exception {
        // Stopping the server before the feed opens makes the first page fail.
        server.stop();
        MyStatusFragment feed = openFeed("English");
        assertEquals(View.VISIBLE, feed.retryLayout.getVisibility());
        assertEquals(app.getString(R.string.connection_check), feed.retryText.getText().toString());
        server = TestSupport.startServer();
        seed();
        // After the restart and seeding, Retry reloads a first page of 10 English posts and hides
        // the retry layout.
        feed.retryView.performClick();
        TestSupport.waitUntil("posts after retry", () -> feed.posts.size() == 10);
        assertEquals(View.GONE, feed.retryLayout.getVisibility());
        assertEquals(View.VISIBLE, feed.recyclerView.getVisibility());
    }

    @Test
    public void aTappedPostOpensItsDetails() throws Exception {
        seed();
        MyStatusFragment feed = openFeed("English");
        TestSupport.idle(100);
        // Row 1 is English post 11, right after post 12 in newest-first order.
        feed.recyclerView.getChildAt(1).performClick();
        Intent intent = next();
        assertEquals(OpenPostDetailsActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<OpenPostDetailsActivity> details = Robolectric.buildActivity(OpenPostDetailsActivity.class, intent).setup();
        // The details pager starts at the tapped position and holds the feed's posts, both kept in
        // static fields of the details activity.
        assertEquals(1, OpenPostDetailsActivity.viewPager.getCurrentItem());
        assertEquals("English post 11", OpenPostDetailsActivity.posts.get(1).optString("title"));
        // Its layout listener would otherwise outlive this test's application.
        details.pause().stop().destroy();
    }

    @Test
    public void uploadAndProfileNeedALogin() throws Exception {
        // No user_id is stored yet, so both taps open LoginActivity with a name extra telling
        // which screen was asked for.
        MyStatusFragment feed = openFeed("");
        feed.uploadButton.performClick();
        Intent intent = next();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("upload", intent.getStringExtra("name"));
        feed.profileImage.performClick();
        intent = next();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("profile", intent.getStringExtra("name"));
        register();
        // With the registered id stored as user_id, the same taps now open UploadActivity and the
        // user's own profile.
        app.getSharedPreferences("myPref", 0).edit().putString("user_id", userId).apply();
        feed.uploadButton.performClick();
        assertEquals(UploadActivity.class.getName(), next().getComponent().getClassName());
        feed.profileImage.performClick();
        intent = next();
        assertEquals(ProfileActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(userId, intent.getStringExtra("profile_id"));
    }

    @Test
    public void theWhatsAppHintOpensWhatsAppOrSaysItIsAbsent() {
        MyStatusFragment feed = openFeed("");
        // With no matching app installed, the hint only shows the no_whatsapp toast.
        feed.statusHint.performClick();
        assertEquals(app.getString(R.string.no_whatsapp), ShadowToast.getTextOfLatestToast());
        ComponentName whatsApp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        // Registers a launcher activity for that package in the shadow package manager, so the
        // second tap resolves to it and starts it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(whatsApp);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(whatsApp, launcher);
        feed.statusHint.performClick();
        assertEquals(whatsApp, next().getComponent());
    }
}
