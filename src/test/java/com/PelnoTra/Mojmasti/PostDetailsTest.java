/*
 * Robolectric tests of the post details screen, which each test opens by tapping a post in
 * MainActivity's feed grid, against a local ApiServer. setUp registers a viewer and an author,
 * uploads 12 English posts by the author, stores the viewer and the language in preferences and
 * resets static ApiClient state. tearDown pauses, stops and destroys each controller the test
 * created, in creation order, and then stops the server. Helpers read the on-screen page through
 * the current ContentFragment's pager and drive the details ViewPager with synthetic touches and
 * drawn frames. Other helpers query the server directly to check likes, saves and follows.
 */
package com.PelnoTra.Mojmasti;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.PelnoTra.Mojmasti.Activity.OpenPostDetailsActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.fragment.ContentFragment;
import app.fragment.MyStatusFragment;
import app.fragment.UserProfileFragment;
import app.network.ApiClient;
import app.timeago.TimeAgo;
import server.ApiServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8: the post details screen, entered from the feed grid, against the server with 12 posts of another author. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-hdpi")
public class PostDetailsTest {
    ApiServer server;
    Application app;
    /**
     * Every controller that openFromFeed builds, main screen then details, kept for tearDown; one
     * test relies on index 1 being the details screen.
     */
    List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // The viewer registers first; the server queries below send it as user 1 and the author as
        // user 2.
        String viewer = call("register", "facebook_id=v1&app_id=a&name=Viewer").getJSONObject("data").getString("id");
        String author = call("register", "facebook_id=v2&app_id=a&name=Author").getJSONObject("data").getString("id");
        // the feed lists newest first, so post 12 is uploaded first
        for (int n = 12; n >= 1; n--) upload(author, "Post " + n);
        // commit writes the preferences at once, before any activity reads them.
        app.getSharedPreferences("myPref", 0).edit().putString("user_id", viewer).putString("main_lang", "English").commit();
        // Static ApiClient state carries over between tests, so the search text and the follow
        // markers are cleared.
        ApiClient.searchQuery = "";
        ApiClient.followMarkers.clear();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        ApiClient.userItems.clear();
        server.stop();
    }

    @Test
    public void opensTappedPost() throws Exception {
        OpenPostDetailsActivity details = openFromFeed(2);
        // Position 2 in a newest-first feed of posts 1 to 12 is Post 3.
        assertEquals("Post 3", text(details, R.id.tv_title));
        assertEquals("Author", text(details, R.id.tv_name));
    }

    @Test
    public void swipingUpShowsNextPost() throws Exception {
        OpenPostDetailsActivity details = openFromFeed(2);
        // A 400-pixel drag upward moves the vertical pager on to the next post.
        swipe(0, -400);
        TestSupport.waitUntil("post 4", () -> "Post 4".equals(text(details, R.id.tv_title)));
    }

    @Test
    public void reachingPost10LoadsNextPage() throws Exception {
        OpenPostDetailsActivity details = openFromFeed(2);
        // The details screen starts with the feed's first page of 10.
        assertEquals(10, OpenPostDetailsActivity.posts.size());
        // Steps through items 3 to 9 one at a time. Reaching index 9, Post 10, makes the screen
        // fetch page 2, after which the adapter counts 12.
        for (int i = 3; i <= 9; i++) OpenPostDetailsActivity.viewPager.setCurrentItem(i);
        TestSupport.waitUntil("post 10", () -> "Post 10".equals(text(details, R.id.tv_title)));
        TestSupport.waitUntil("page 2", () -> OpenPostDetailsActivity.viewPager.getAdapter().getCount() == 12);
        OpenPostDetailsActivity.viewPager.setCurrentItem(11);
        TestSupport.waitUntil("post 12", () -> "Post 12".equals(text(details, R.id.tv_title)));
    }

    @Test
    public void aScreenWithoutPostsClosesAndDeletedPostsGo() throws Exception {
        // started with no posts in memory, as after the app's process was ended
        ActivityController<OpenPostDetailsActivity> empty = Robolectric.buildActivity(OpenPostDetailsActivity.class,
                new Intent(app, OpenPostDetailsActivity.class).putExtra("name", "main")).setup();
        // An activity started with no posts in memory finishes when back is pressed.
        empty.get().onBackPressed();
        assertTrue(empty.get().isFinishing());
        empty.pause().stop().destroy();
        // Adds the details controller at index 1, after the main one at index 0.
        openFromFeed(2);
        // posts 1 and 2 were deleted on another screen; back here, the pager goes on without them
        ApiClient.userItems.addAll(OpenPostDetailsActivity.posts.subList(0, 2));
        // Restarting the details screen runs its resume path, which drops the posts listed in
        // userItems, so 10 minus 2 leaves 8.
        controllers.get(1).pause().stop().restart().start().resume();
        TestSupport.waitUntil("the filter", () -> OpenPostDetailsActivity.viewPager.getAdapter().getCount() == 8);
        // Moving to index 3 of the shorter list must not fail.
        OpenPostDetailsActivity.viewPager.setCurrentItem(3);
    }

    @Test
    public void likeTogglesCountAndHeart() throws Exception {
        OpenPostDetailsActivity details = openFromFeed(2);
        // The first tap likes Post 3 and the second unlikes it, so the count and the heart go to 1
        // and then back to 0.
        for (int likes : new int[]{1, 0}) {
            page(details).findViewById(R.id.ll_like).performClick();
            TestSupport.waitUntil("likes " + likes, () -> text(details, R.id.tv_like).equals("" + likes));
            ImageView heart = page(details).findViewById(R.id.iv_like);
            // The heart's drawable resource shows the state: fill_heart when liked, heart when
            // not.
            assertEquals(likes == 1 ? R.drawable.fill_heart : R.drawable.heart, shadowOf(heart.getDrawable()).getCreatedFromResId());
            // The server's own listing must agree with the screen on both likes and islike.
            JSONObject post = serverPost("Post 3");
            assertEquals(likes, post.getInt("likes"));
            assertEquals(likes, post.getInt("islike"));
        }
    }

    @Test
    public void saveDownloadsFileAndCounts() throws Exception {
        OpenPostDetailsActivity details = openFromFeed(2);
        page(details).findViewById(R.id.ll_save).performClick();
        TestSupport.waitUntil("count", () -> text(details, R.id.tv_save).equals("1"));
        JSONObject post = serverPost("Post 3");
        String image = post.getString("image");
        // The saved file is named after the last path segment of the image URL; for example,
        // "uploads/abc.jpg" gives "abc.jpg".
        File saved = new File(ApiClient.downloadDirectory, image.substring(image.lastIndexOf('/') + 1));
        // The upload's file part held the title plus " bytes", so the download must hold that
        // text.
        assertEquals("Post 3 bytes", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        assertEquals(1, post.getInt("downloads"));
    }

    @Test
    public void authorPageFollows() throws Exception {
        OpenPostDetailsActivity details = openFromFeed(2);
        // A 300-pixel drag to the left moves the inner content pager from the post to its author
        // page at index 1.
        swipe(-300, 0);
        TestSupport.waitUntil("profile", () -> details.currentFragment().viewPager.getCurrentItem() == 1);
        // Fetches the fragment the content pager holds at position 1.
        Fragment profile = (Fragment) details.currentFragment().pagerAdapter.instantiateItem(details.currentFragment().viewPager, 1);
        assertTrue(profile instanceof UserProfileFragment);
        TextView follow = profile.getView().findViewById(R.id.tv_follow);
        // The header counts as loaded once the button reads Follow.
        TestSupport.waitUntil("header", () -> "Follow".equals(follow.getText().toString()));
        assertEquals("Author", ((TextView) profile.getView().findViewById(R.id.tv_name)).getText().toString());
        follow.performClick();
        TestSupport.waitUntil("following", () -> "Following".equals(follow.getText().toString()));
        // The author's info as the viewer sees it: after the follow, isFollow is 1 and the
        // follower count is 1.
        JSONObject author = call("userInfo/1", "user_id=2&login_userid=1").getJSONObject("data");
        assertEquals(1, author.getInt("isFollow"));
        assertEquals(1, author.getInt("followers"));
    }

    @Test
    public void timeAgoRules() {
        long now = System.currentTimeMillis(), min = 60_000L;
        // Boundaries checked: under a minute is just now, and 59.5 minutes still shows as 59
        // minutes. Exactly 60 minutes is 1 hour, and 23 hours 59 minutes stays 23 hours. 24 hours
        // is 1 day, and 3 days plus a minute is 3 days.
        assertEquals("just now", TimeAgo.getTimeAgo(now - 30_000));
        assertEquals("1 minute ago", TimeAgo.getTimeAgo(now - min));
        assertEquals("59 minutes ago", TimeAgo.getTimeAgo(now - 59 * min - 30_000));
        assertEquals("1 hour ago", TimeAgo.getTimeAgo(now - 60 * min));
        assertEquals("23 hours ago", TimeAgo.getTimeAgo(now - 24 * 60 * min + min));
        assertEquals("1 day ago", TimeAgo.getTimeAgo(now - 24 * 60 * min));
        assertEquals("3 days ago", TimeAgo.getTimeAgo(now - 3 * 24 * 60 * min - min));
    }

    /** Drags a finger over the details pager by dx, dy pixels from the screen's middle. */
    void swipe(int dx, int dy) {
        View pager = OpenPostDetailsActivity.viewPager;
        // Starts from the pager's centre.
        float x = pager.getWidth() / 2f, y = pager.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 10 ms apart, each a tenth further on; a dx of -300 steps 30 pixels left at
            // a time, and the up event lands at the full offset at 110 ms.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10f, y + dy * i / 10f, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        frames(pager);
    }

    /** Robolectric draws no frames, and a pager settles (and shows its new page) only as frames are drawn. */
    static void frames(View view) {
        // The bitmap matches the view's size, so the view must be laid out: createBitmap throws on
        // a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
        // 100 rounds, each a 20-unit idle followed by a full draw of the root view.
        for (int i = 0; i < 100; i++) {
            TestSupport.idle(20);
            view.getRootView().draw(canvas);
        }
    }

    /** The post as the server lists it to the viewer. */
    static JSONObject serverPost(String title) throws Exception {
        // Lists page 1 of the English items as user 1, the viewer, so islike reflects the viewer's
        // own like.
        JSONArray data = call("items/1", "user_id=1&languges=English").getJSONArray("data");
        // Returns the first post with exactly that title; if there is none, the test fails.
        for (int i = 0; i < data.length(); i++) if (data.getJSONObject(i).getString("title").equals(title)) return data.getJSONObject(i);
        throw new AssertionError(title);
    }

    OpenPostDetailsActivity openFromFeed(int position) {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        controllers.add(main);
        BottomNavigationView nav = main.get().findViewById(R.id.navigation);
        // Selects the third bottom-navigation item, the feed.
        nav.setSelectedItemId(nav.getMenu().getItem(2).getItemId());
        MyStatusFragment feed = null;
        // Finds the feed by its type rather than by its position in the fragment list.
        for (Fragment f : main.get().getSupportFragmentManager().getFragments()) if (f instanceof MyStatusFragment) feed = (MyStatusFragment) f;
        RecyclerView grid = feed.recyclerView;
        // Waits until the grid has more rows than the position, so the row to tap exists.
        TestSupport.waitUntil("feed", () -> grid.getChildCount() > position);
        // findViewHolderForAdapterPosition gives the holder bound to that adapter position.
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        // The intent the tap started is used as-is to launch the details screen.
        Intent intent = shadowOf(app).getNextStartedActivity();
        ActivityController<OpenPostDetailsActivity> c = Robolectric.buildActivity(OpenPostDetailsActivity.class, intent).setup();
        controllers.add(c);
        return c.get();
    }

    /** The PostFeedFragment page of the post on screen. */
    static View page(OpenPostDetailsActivity details) {
        ContentFragment content = details.currentFragment();
        // Position 0 of the content pager is the post page and 1 the author page; getView is null
        // until that fragment has created its view.
        return ((Fragment) content.pagerAdapter.instantiateItem(content.viewPager, 0)).getView();
    }

    static String text(OpenPostDetailsActivity details, int id) {
        View page = page(details);
        // Returns an empty string while the page has no view yet, so waitUntil conditions can be
        // checked early without a null dereference.
        return page == null ? "" : ((TextView) page.findViewById(id)).getText().toString();
    }

    static JSONObject call(String path, String form) throws Exception {
        return send(path, "application/x-www-form-urlencoded", form.getBytes(StandardCharsets.UTF_8));
    }

    static void upload(String user, String title) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"user_id", user}, {"title", title}, {"languge", "English"}, {"filetype", "image"}};
        for (String[] f : fields) body.write(("--b\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes(StandardCharsets.UTF_8));
        body.write(("--b\r\nContent-Disposition: form-data; name=\"file\"; filename=\"x.jpg\"\r\n\r\n" + title + " bytes\r\n--b--\r\n").getBytes(StandardCharsets.UTF_8));
        // Each upload must report status 1.
        assertEquals(1, send("uploadItem", "multipart/form-data; boundary=b", body.toByteArray()).getInt("status"));
    }

    static JSONObject send(String path, String type, byte[] body) throws Exception {
        // The server is reached on the loopback address.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8077/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body);
        }
        // Every response is parsed as one JSON object.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
