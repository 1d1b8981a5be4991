/*
 * Robolectric tests that run UploadActivity against the local ApiServer on port 8077. setUp starts
 * the server, clears static state and registers a user through call, then stores the id where the
 * app reads it. Each test hands the activity a file by a share intent, a picker result, a "file"
 * extra or a "jsonObject" repost extra, fills the form and taps post through post(). It then polls
 * the server's English feed with waitUntil until the post appears. call sends raw form POSTs and
 * parses the JSON of either the body or the error stream, so both kinds of answer can be checked.
 */
package com.PelnoTra.Mojmasti;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.PelnoTra.Mojmasti.Activity.UploadActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import app.network.ApiClient;
import app.network.RequestQueueProvider;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 10: uploads from a share, the picker and a repost, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-hdpi")
public class UploadTest {
    ApiServer server;
    Application app;
    File pictures;
    /**
     * This is the id the server gave on register. Posts in the feed must carry it, and the feed
     * query is made with it.
     */
    String userId;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        // Static state is reset so nothing from an earlier test's queue or upload carries over.
        RequestQueueProvider.instance = null;
        UploadActivity.uploadedPath = "";
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ApiClient.init(app);
        // The register answer holds the new user under data.id.
        userId = call("register", "facebook_id=g1&app_id=1&name=Ann").getJSONObject("data").getString("id");
        app.getSharedPreferences("myPref", 0).edit().putString("user_id", userId).apply();
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharedImageWithHashtagReachesEnglishFeedAndTag() throws Exception {
        UploadActivity activity = shareImage();
        activity.titleField.setText("sunset #sky");
        TestSupport.idle(200);
        // a letter typed inside the last hashtag is undone, as inside any finished hashtag
        activity.titleField.setSelection(9);
        activity.titleField.getText().insert(9, "x");
        TestSupport.idle(200);
        assertEquals("sunset #sky", activity.titleField.getText().toString());
        post(activity, null, true);
        // The upload is asynchronous, so the test polls the feed until it lists one post.
        TestSupport.waitUntil("the upload", () -> feed().length() == 1);
        JSONObject item = feed().getJSONObject(0);
        assertEquals("sunset #sky", item.getString("title"));
        assertEquals("image", item.getString("filetype"));
        assertEquals("sky", item.getString("tagname"));
        // The tag's id from the post is used to ask the server which posts carry that tag. The
        // "languges" key is sent as the server reads it.
        JSONArray tagged = call("itemsByTag/1", "languges=English&imgcat_id=" + item.getString("categories_tag")).getJSONArray("data");
        assertEquals(item.getString("id"), tagged.getJSONObject(0).getString("id"));
        // on completion the form resets and the upload notification says so
        TestSupport.waitUntil("the reset", () -> activity.titleField.getText().length() == 0);
        assertEquals(0, activity.progressBar.getProgress());
        assertEquals(View.GONE, activity.imageView.getVisibility());
        boolean notified = false;
        // Every posted notification is searched for the success title, since other notifications
        // may exist.
        for (Notification n : shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications()) {
            notified |= app.getString(R.string.upload_success).equals(n.extras.getString(Notification.EXTRA_TITLE));
        }
        assertTrue(notified);
    }

    @Test
    public void pickedVideoUploadsWithThumbnail() throws Exception {
        // The "video" is 4096 zero bytes. The shadow metadata below supplies its size, duration
        // and a frame at time 0, so a thumbnail can be made without real decoding.
        File video = write("clip.mp4", new byte[4096]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "0");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class).setup().get();
        activity.videoLayout.performClick();
        // The picker intent is captured and answered with the file's URI as if the user chose it.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertEquals(View.VISIBLE, activity.videoPlayer.getVisibility());
        post(activity, "waves", true);
        TestSupport.waitUntil("the upload", () -> feed().length() == 1);
        JSONObject item = feed().getJSONObject(0);
        assertEquals("video", item.getString("filetype"));
        assertTrue(item.getString("image").endsWith(".mp4"));
        assertTrue(item.getString("thumbnail").endsWith("_thumb.jpg"));
        // the picked file keeps its name
        assertTrue(video.isFile());
        // The thumbnail is fetched from the server; 0xFF is the first byte of any JPEG's start
        // marker.
        try (InputStream in = new URL(item.getString("thumbnail")).openStream()) {
            assertEquals(0xFF, in.read());
        }
    }

    @Test
    public void repostMakesSecondPost() throws Exception {
        repost(firstPost("sunset #sky"));
        // Index 0 is taken as the repost, so the feed is expected to list the newest post first.
        JSONObject second = feed().getJSONObject(0);
        assertEquals("sunset #sky", second.getString("title"));
        assertEquals("sky", second.getString("tagname"));
        assertEquals(userId, second.getString("user_id"));
    }

    @Test
    public void repostOfUntaggedPostUploads() throws Exception {
        repost(firstPost("sunset"));
        // A repost of a post without a hashtag uploads with an empty tagname.
        assertEquals("", feed().getJSONObject(0).getString("tagname"));
    }

    @Test
    public void postingWithoutLanguageSendsNothing() throws Exception {
        File image = write("sunset.jpg", jpeg());
        Intent intent = new Intent(app, UploadActivity.class).putExtra("file", image.getPath());
        UploadActivity activity = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        // English is not picked, so the activity should stop at the language check.
        post(activity, "sunset #sky", false);
        assertEquals(app.getString(R.string.select_lang), ShadowToast.getTextOfLatestToast());
        // Waiting lets any stray upload reach the server before the feed is checked as empty.
        TestSupport.idle(1500);
        assertEquals(0, feed().length());
        // no tag was created either: the first tag made now gets id 1
        assertEquals(1, call("addTag", "categoriesname=other").getInt("tagid"));
    }

    /** Uploads a shared image and returns the post as the feed lists it. */
    JSONObject firstPost(String title) throws Exception {
        UploadActivity activity = shareImage();
        post(activity, title, true);
        // An empty title field marks the form reset that follows a finished upload.
        TestSupport.waitUntil("the first post", () -> activity.titleField.getText().length() == 0);
        return feed().getJSONObject(0);
    }

    /** Reposts the post as PostFeedFragment does, after a new start of the app, and waits for the second post. */
    void repost(JSONObject post) {
        // Clearing the static gives the state of a new app start.
        UploadActivity.uploadedPath = "";
        Intent intent = new Intent(app, UploadActivity.class).putExtra("jsonObject", post.toString());
        post(Robolectric.buildActivity(UploadActivity.class, intent).setup().get(), null, true);
        // The wait ends when the feed holds both the original post and the repost.
        TestSupport.waitUntil("the repost", () -> feed().length() == 2);
    }

    /** Another app shares a JPEG from the pictures folder. */
    UploadActivity shareImage() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(write("sunset.jpg", jpeg())));
        return Robolectric.buildActivity(UploadActivity.class, share).setup().get();
    }

    /** Types the title (unless null), picks English (first chip) if asked and taps post. */
    void post(UploadActivity activity, String title, boolean english) {
        if (title != null) {
            activity.titleField.setText(title);
            TestSupport.idle(200);
        }
        if (english) {
            // The first child of the first row in ll_tag is the English chip.
            LinearLayout row = (LinearLayout) ((ViewGroup) activity.findViewById(R.id.ll_tag)).getChildAt(0);
            row.getChildAt(0).performClick();
        }
        activity.postImageView.performClick();
    }

    File write(String name, byte[] data) throws Exception {
        File file = new File(pictures, name);
        Files.write(file.toPath(), data);
        return file;
    }

    static byte[] jpeg() {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        // A tiny 8x8 JPEG is enough to be accepted as an image.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The English feed's first page as the app asks for it; empty when the server has none. */
    JSONArray feed() {
        try {
            // optJSONArray gives null when "data" is missing or not an array, which becomes an
            // empty list.
            JSONArray data = call("items/1", "languges=English&user_id=" + userId).optJSONArray("data");
            return data != null ? data : new JSONArray();
        } catch (Exception e) {
            // Checked exceptions are wrapped because feed() runs inside BooleanSupplier lambdas.
            throw new RuntimeException(e);
        }
    }

    static JSONObject call(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8077/" + path).openConnection();
        // Writing a body turns the request into a POST carrying the form.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Status 400 and above is read from the error stream, so error answers parse as JSON too.
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }
}
