/*
 * Keeps app-wide state in static fields and sends the like and download requests. init must run
 * before any request, because it fills every URL field from base_url and computes signatureHash,
 * which each request sends as "keyword". likeItem and downloadItem both end in the private post
 * method. That method queues a single-attempt Volley POST and calls back only when the response
 * has a status of 1. downloadItem first copies the media on a background thread, then hands the
 * view updates back to the main looper.
 */
package app.network;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PelnoTra.Mojmasti.R;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * State shared by the screens, the server URLs and the like and download calls. The URLs stay "" until
 * init derives them from the string resource base_url.
 */
public class ApiClient {
    /**
     * Stays "" until init runs, and stays "" if the certificate cannot be read; requests still go
     * out with it as their keyword.
     */
    public static String signatureHash = "";
    public static List<String> followMarkers = new ArrayList<>();
    public static List<JSONObject> userItems = new ArrayList<>();
    public static List<JSONObject> popularItems = new ArrayList<>();
    public static List<JSONObject> postsToOpen = new ArrayList<>();
    // The tag id paged by OpenPostDetailsActivity ("cat1").
    public static String categoryId = "";
    // The current search query; "" means no search.
    public static String searchQuery = "";
    public static String downloadDirectory = "";
    public static String currentScreen = "";
    public static Bitmap cachedBitmap;
    public static Bitmap placeholderBitmap;
    public static boolean dualAppEnabled;

    public static String whatsAppName = "WhatsApp";
    public static String businessAppName = "WA Business";
    public static String appLabel = "Parallel Lite";
    public static String appTitle = "Parallel Intl";
    public static String gbWhatsAppName = "GB WhatsApp";
    public static String dualWhatsAppAlias = "Dual App";
    public static String dualWhatsAppName = "Dual WhatsApp";

    /**
     * Each URL is base plus a fixed path. Those ending in "/" get a page or id appended by
     * callers, so itemsByTagUrl + 2 in CategoryPostActivity gives base + "itemsByTag/2".
     */
    public static String baseUrl = "", registerUrl = "", userInfoUrl = "", editUserInfoUrl = "", itemsUrl = "",
            searchMainUrl = "", topTagsUrl = "", itemsByTagUrl = "", followUrl = "", unfollowUrl = "",
            followersUrl = "", followingListUrl = "", partnerFollowersUrl = "", partnerFollowingUrl = "",
            addTagCategoriesUrl = "", reportUrl = "";

    /**
     * Sets the URLs from base_url and signatureHash, the request key, from the app's signing certificate
     * (SHA-256 in hex; "" when it cannot be read).
     */
    public static void init(Context context) {
        String base = context.getString(R.string.base_url);
        baseUrl = base;
        registerUrl = base + "register";
        userInfoUrl = base + "userInfo/";
        editUserInfoUrl = base + "editUserInfo";
        itemsUrl = base + "items/";
        searchMainUrl = base + "search/";
        topTagsUrl = base + "topTags";
        itemsByTagUrl = base + "itemsByTag/";
        followUrl = base + "follow";
        unfollowUrl = base + "unfollow";
        followersUrl = base + "followers";
        followingListUrl = base + "following";
        partnerFollowersUrl = base + "partnerFollowers";
        partnerFollowingUrl = base + "partnerFollowing";
        addTagCategoriesUrl = base + "addTag";
        reportUrl = base + "report";
        try {
            // Only the first entry of the signatures array is hashed.
            byte[] certificate = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(certificate);
            // BigInteger(1, ...) reads the digest as positive, and %064x pads it to 64 hex digits.
            // A digest starting with bytes 00 0f therefore gives "000f..." rather than a shorter
            // "f...".
            signatureHash = String.format("%064x", new BigInteger(1, digest));
        } catch (Exception e) {
            signatureHash = "";
        }
    }

    /**
     * Toggles the viewer's like of the post and shows the new count and heart.
     */
    public static void likeItem(Context context, String postId, TextView likeCountView, ImageView likeIconView) {
        // Volley delivers the response on the main thread, so the views can be set directly here.
        post(context, baseUrl + "likeItem", postId, response -> {
            likeCountView.setText("" + response.optInt("likes"));
            // An islike of 0 after the toggle shows the outline heart, and any other value the
            // filled one. A missing field reads as 0 through optInt.
            likeIconView.setImageResource(response.optInt("islike") == 0 ? R.drawable.heart : R.drawable.fill_heart);
        });
    }

    /**
     * Saves the post's media into downloadDirectory under the URL's file name, then counts the download on the
     * server and, with share, shares the saved file.
     */
    public static void downloadItem(Context context, String url, String postId, TextView saveCountView,
                                    ProgressBar saveProgress, ImageView downloadIcon, boolean share) {
        // The spinner replaces the download icon until the main-thread callback below swaps them
        // back, on success or failure alike.
        saveProgress.setVisibility(View.VISIBLE);
        downloadIcon.setVisibility(View.GONE);
        // The name is the text after the last '/', percent-decoded, so ".../a%20b.jpg" is saved as
        // "a b.jpg". With no '/', lastIndexOf gives -1 and the whole URL is used.
        File file = new File(downloadDirectory, Uri.decode(url.substring(url.lastIndexOf('/') + 1)));
        // The handler is bound to the main looper, so the posted block may touch views whatever
        // thread runs the copy.
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean saved = false;
            try {
                file.getParentFile().mkdirs();
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8 KB chunks until read reports the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
                saved = true;
            } catch (Exception e) {
                e.printStackTrace();
                // FileOutputStream has already overwritten any file of the same name, so a failed
                // copy removes that file as well as the partial data.
                file.delete();
            }
            // Copied to an effectively final local so the posted lambda can read it.
            boolean done = saved;
            handler.post(() -> {
                saveProgress.setVisibility(View.GONE);
                downloadIcon.setVisibility(View.VISIBLE);
                if (!done) {
                    Toast.makeText(context, context.getString(R.string.retry), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The server count is asked for only after the file is saved, and the view changes
                // only if the server answers with status 1.
                post(context, baseUrl + "downloadItem", postId, response -> saveCountView.setText("" + response.optInt("downloads")));
                if (share) {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "\uD83D\uDC47" + context.getString(R.string.save_status_prom) + "\uD83D\uDC47 ");
                    // Only ".mp4" is shared as video; every other extension is shared as an image.
                    shareIntent.setType(url.endsWith(".mp4") ? "video/*" : "image/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
                    // Needed because context may not be an Activity.
                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(shareIntent);
                }
            });
        }).start();
    }

    /**
     * POSTs user_id, post_id and keyword once (no retry: the server toggles or counts) and hands a status-1
     * response to the listener.
     */
    private static void post(Context context, String url, String postId, Response.Listener<JSONObject> listener) {
        // The map is filled before queuing, so getParams returns values read when post was called,
        // not when Volley sends the request.
        Map<String, String> params = new HashMap<>();
        // An empty user_id is sent when none is stored.
        params.put("user_id", context.getSharedPreferences("myPref", Context.MODE_PRIVATE).getString("user_id", ""));
        params.put("post_id", postId);
        params.put("keyword", signatureHash);
        StringRequest request = new StringRequest(Request.Method.POST, url, response -> {
            try {
                JSONObject object = new JSONObject(response);
                // Any other status is dropped without a callback. A missing status field throws
                // JSONException, which is caught below.
                if (object.getInt("status") == 1) {
                    listener.onResponse(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> error.printStackTrace()) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // 8000 ms timeout and zero retries; the backoff multiplier has no effect when nothing is
        // retried.
        request.setRetryPolicy(new DefaultRetryPolicy(8000, 0, 1.0f));
        RequestQueueProvider.getInstance(context).getRequestQueue().add(request);
    }
}
