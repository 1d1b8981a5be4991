/*
 * Shows the signed-in user's profile: the header is first filled from values cached in the
 * "myPref" preferences, then a paged Volley POST to ApiClient.userInfoUrl refreshes it and fills
 * the post list shown by VideoPostAdapter. The fields page, isFirstPage, hasError and isLoading
 * are shared by the scroll listener, the request callbacks and resetList, and they decide when the
 * next page may load. A load starts from onCreateView when the "isFromAct" argument is true, or
 * the first time setMenuVisibility reports the fragment visible. The retry button also starts a
 * load, after resetList. On later starts, RefreshPostsTask merges removals, updated posts and
 * follow changes held in ApiClient's static lists into the loaded posts.
 */
package app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.Jzvd;

import app.feed.VideoPostAdapter;
import app.network.ApiClient;
import app.network.RequestQueueProvider;

import com.PelnoTra.Mojmasti.Activity.EditProfileActivity;
import com.PelnoTra.Mojmasti.Activity.FollowersActivity;
import com.PelnoTra.Mojmasti.Activity.OpenPostDetailsActivity;
import com.PelnoTra.Mojmasti.Activity.UploadActivity;
import com.PelnoTra.Mojmasti.MainActivity;
import com.PelnoTra.Mojmasti.R;

import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment {


    /**
     * Set in onAttach and cleared in onDestroy; the error listener checks it for null so that a
     * late response does no UI work.
     */
    public Activity activity;
    public ImageView profileImage, logoutIcon;
    public LinearLayout editProfileLayout, followersLayout, followingLayout, retryLayout;
    /**
     * Static, so it holds the layout from the most recently created view; it is shown when the
     * first page comes back with no posts.
     */
    public static LinearLayout noProfileLayout;
    public TextView nameText, retryButton, retryText, genderText, mobileText, followersText, followingText, postsText;
    public RecyclerView recyclerView;
    /**
     * False until the first onStart; after that, onStart may run RefreshPostsTask instead of only
     * setting this flag.
     */
    public boolean started = false;
    public ProgressBar loadProgress, dataProgress;
    /**
     * Static; set from the "photo" field each time a first-page response succeeds.
     */
    public static String photoUrl;
    /**
     * The same list instance is handed to the adapter, so it is changed with clear, add and
     * addAll, followed by notifyDataSetChanged, and never replaced.
     */
    public List<JSONObject> posts = new ArrayList<>();
    public VideoPostAdapter postsAdapter;
    public LinearLayoutManager layoutManager;
    public String userId;
    /**
     * Read in onStart: when true, the header is redrawn from preferences and the flag is cleared.
     */
    public static boolean profileChanged;
    public RelativeLayout mainLayout, contentLayout;
    public static RelativeLayout backgroundLayout;
    /**
     * One-based page number appended to the request URL; resetList sets it back to 1 and the
     * scroll listener increments it.
     */
    public int page = 1;
    /**
     * isLoading starts true, so scrolling cannot page before the first response; an error or an
     * empty page sets both hasError and isLoading true, which stops paging until resetList.
     * isFirstPage decides whether a response refreshes the header and whether an error replaces
     * the whole list with the retry layout.
     */
    public boolean hasError = false, isLoading = true, isFirstPage = true;
    public SharedPreferences preferences;
    /**
     * Makes setMenuVisibility start the initial load only once.
     */
    public boolean pendingLoad = true;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {

            this.activity = (Activity) context;
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Inflated with a null parent, so the root view's layout params come from the fragment
        // container rather than the layout file.
        View inflate = layoutInflater.inflate(R.layout.fragment_profile, null);
        ApiClient.currentScreen = "profile";

        this.logoutIcon = (ImageView) inflate.findViewById(R.id.iv_logout);
        this.profileImage = (ImageView) inflate.findViewById(R.id.iv_profile);
        this.editProfileLayout = (LinearLayout) inflate.findViewById(R.id.ll_editpro);
        this.followersLayout = (LinearLayout) inflate.findViewById(R.id.ll_follower);
        this.followingLayout = (LinearLayout) inflate.findViewById(R.id.ll_followings);
        noProfileLayout = (LinearLayout) inflate.findViewById(R.id.ll_noprofile);
        this.retryLayout = (LinearLayout) inflate.findViewById(R.id.ll_retry);

        contentLayout = (RelativeLayout) inflate.findViewById(R.id.rl_main1);
        backgroundLayout = (RelativeLayout) inflate.findViewById(R.id.rl_bg);

        this.retryButton = (TextView) inflate.findViewById(R.id.tv_retry);
        TextView noPostText = (TextView) inflate.findViewById(R.id.tv_nopost);
        this.postsText = (TextView) inflate.findViewById(R.id.tv_post);
        this.nameText = (TextView) inflate.findViewById(R.id.tv_name);
        this.retryText = (TextView) inflate.findViewById(R.id.tv_retrytext);
        this.genderText = (TextView) inflate.findViewById(R.id.tv_gender);
        this.mobileText = (TextView) inflate.findViewById(R.id.tv_mobile);
        this.followersText = (TextView) inflate.findViewById(R.id.tv_followers);
        this.followingText = (TextView) inflate.findViewById(R.id.tv_following);
        this.dataProgress = (ProgressBar) inflate.findViewById(R.id.pb_data);
        this.loadProgress = (ProgressBar) inflate.findViewById(R.id.pb_load);
        this.recyclerView = (RecyclerView) inflate.findViewById(R.id.recycler);

        mainLayout = (RelativeLayout) inflate.findViewById(R.id.rl_main);


        // onAttach has already set activity, so it is non-null here.
        preferences = activity.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        this.userId = preferences.getString("user_id", "");

        mainLayout.requestDisallowInterceptTouchEvent(true);
        retryLayout.setVisibility(View.GONE);


        // Cached values appear at once; a successful first page overwrites them.
        this.nameText.setText(preferences.getString("name", ""));
        this.mobileText.setText(preferences.getString("mobile", ""));
        this.genderText.setText(preferences.getString("gender", ""));
        this.followingText.setText("" + preferences.getInt("following", 0));
        this.followersText.setText("" + preferences.getInt("followers", 0));

        // "image_data" holds Base64 image bytes, and an empty string means none is stored.
        // decodeByteArray returns null for bytes it cannot decode, which leaves the image view
        // empty.
        String encodedImage = preferences.getString("image_data", "");
        if (!encodedImage.equalsIgnoreCase("")) {
            byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
            Bitmap decodedByteArray = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            this.profileImage.setImageBitmap(decodedByteArray);

        }

        // A fresh adapter is built around the posts list each time the view is created, so later
        // changes to that list reach the new view.
        isFirstPage = true;
        posts.clear();
        this.layoutManager = new LinearLayoutManager(this.activity);
        this.postsAdapter = new VideoPostAdapter(this.activity, posts,"profile");
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.recyclerView.setAdapter(this.postsAdapter);

        // Without the "isFromAct" argument no request starts here; the first load then waits for
        // setMenuVisibility.
        if (getArguments()!=null)
        {
            if (getArguments().getBoolean("isFromAct"))
            {
                resetList();

                loadProfile();
            }
        }


        contentLayout.setVisibility(View.VISIBLE);

        this.editProfileLayout.setOnClickListener(new EditProfileClickListener());
        this.retryButton.setOnClickListener(new RetryClickListener());
        this.logoutIcon.setOnClickListener(new LogoutClickListener());

        this.followingLayout.setOnClickListener(new FollowingClickListener());
        this.followersLayout.setOnClickListener(new FollowersClickListener());
        noProfileLayout.setOnClickListener(new UploadClickListener());
        this.recyclerView.addOnScrollListener(new PostsScrollListener());

        return inflate;
    }

    public class EditProfileClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ProfileFragment.this.startActivity(new Intent(ProfileFragment.this.activity, EditProfileActivity.class));
        }
    }

    public class FollowersClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Position 0 opens the followers tab; position 1, used for the following layout, opens
            // the following tab.
            ProfileFragment.this.openFollowers(0);
        }
    }

    public class FollowingClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ProfileFragment.this.openFollowers(1);
        }
    }

    // Loads the next page when the list is scrolled to its end.
    public class PostsScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public PostsScrollListener() {
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Example: with 3 visible children, the first visible at position 8 and 11 items, 3 +
            // 8 >= 11, so page 2 becomes page 3 and is requested. The condition firstVisible > 0
            // stops a list that fits on screen from paging without a scroll. Setting isLoading
            // before the request blocks repeat triggers while the request is in flight.
            int visibleCount = ProfileFragment.this.layoutManager.getChildCount();
            int totalCount = ProfileFragment.this.layoutManager.getItemCount();
            int firstVisible = ProfileFragment.this.layoutManager.findFirstVisibleItemPosition();
            if (!ProfileFragment.this.hasError && !ProfileFragment.this.isLoading && visibleCount + firstVisible >= totalCount && firstVisible > 0 && totalCount >= ProfileFragment.this.postsAdapter.getItemCount()) {
                ProfileFragment.this.dataProgress.setVisibility(ProfileFragment.this.isFirstPage ? View.GONE : View.VISIBLE);
                ProfileFragment.this.page++;
                ProfileFragment.this.isLoading = true;
                ProfileFragment.this.loadProfile();
            }
        }
    }

    public class RetryClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ProfileFragment.this.resetList();
            ProfileFragment.this.loadProfile();
        }
    }

    public class UploadClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            ProfileFragment.this.startActivity(new Intent(ProfileFragment.this.activity, UploadActivity.class));
        }
    }

    /**
     * The id and "pos" extras tell FollowersActivity whose lists to show and which tab to open
     * first; its static followListsStale flag is set to false before the start.
     */
    public void openFollowers(int position) {
        Intent intent = new Intent(this.activity, FollowersActivity.class);
        intent.putExtra("id", this.userId);
        intent.putExtra("pos", position);
        FollowersActivity.followListsStale = false;
        startActivity(intent);
    }

    /**
     * Returns the paging state to page 1 and hides every content view, so only loadProgress shows
     * until a response arrives. Callers run loadProfile right after this.
     */
    public void resetList() {
        this.page = 1;
        this.isFirstPage = true;
        this.hasError = false;
        this.posts.clear();
        this.loadProgress.setVisibility(View.VISIBLE);
        this.retryLayout.setVisibility(View.GONE);
        noProfileLayout.setVisibility(View.GONE);
        backgroundLayout.setVisibility(View.GONE);
        this.recyclerView.setVisibility(View.GONE);
    }

    public class LogoutClickListener implements View.OnClickListener {


        @Override
        public void onClick(View view) {
            // The dialog is built from the attached activity, so a click is only handled while the
            // fragment is attached.
            androidx.appcompat.app.AlertDialog.Builder logoutBuilder = new androidx.appcompat.app.AlertDialog.Builder(activity);
            logoutBuilder.setMessage(R.string.logout_confirmation);
            logoutBuilder.setPositiveButton(activity.getString(R.string.yes), new LogoutConfirmListener());
            logoutBuilder.setNegativeButton(activity.getString(R.string.no), new LogoutCancelListener());
            logoutBuilder.create().show();

        }

        public class LogoutCancelListener implements DialogInterface.OnClickListener {
            public LogoutCancelListener() {
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        }

        public class LogoutConfirmListener implements DialogInterface.OnClickListener {
            public LogoutConfirmListener() {
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Clears every key in "myPref", including user_id and the cached profile, then
                // restarts MainActivity. NEW_TASK together with CLEAR_TASK drops the existing back
                // stack, and the host activity is finished as well.
                ProfileFragment.this.activity.getSharedPreferences("myPref", Context.MODE_PRIVATE).edit().clear().apply();
                dialogInterface.dismiss();
                Intent intent = new Intent(ProfileFragment.this.activity, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                ProfileFragment.this.startActivity(intent);
                ProfileFragment.this.activity.finish();
            }
        }
    }

    public void loadProfile() {
        // The page number is appended directly, so page 3 yields userInfoUrl followed by "3".
        String url = ApiClient.userInfoUrl + this.page;
        ProfileRequest profileRequest = new ProfileRequest(com.android.volley.Request.Method.POST, url, new ProfileSuccessListener(), new ProfileErrorListener());
        // 8000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry keeps the same
        // timeout.
        profileRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(8000, 1, 1.0f));
        // The queue comes from RequestQueueProvider.getInstance with the activity, so activity
        // must be non-null when this runs.
        RequestQueueProvider.getInstance(this.activity).getRequestQueue().add(profileRequest);
    }

    public class ProfileErrorListener implements com.android.volley.Response.ErrorListener {
        public ProfileErrorListener() {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (ProfileFragment.this.activity != null) {
                // A NetworkError shows the connection-check text; any other error shows the
                // generic retry text.
                ProfileFragment.this.retryText.setText(error instanceof com.android.volley.NetworkError ? getString(R.string.connection_check) : getString(R.string.retry));
                ProfileFragment.this.hasError = true;
                // Both flags set to true stop the scroll listener from paging until resetList
                // clears hasError.
                ProfileFragment.this.isLoading = true;
                ProfileFragment.this.dataProgress.setVisibility(View.GONE);
                ProfileFragment.this.loadProgress.setVisibility(View.GONE);
                // On a later page the loaded posts stay visible and only the progress bars are
                // hidden; the full retry layout appears only when nothing has loaded yet.
                if (ProfileFragment.this.isFirstPage) {
                    ProfileFragment.this.retryLayout.setVisibility(View.VISIBLE);
                    ProfileFragment.this.recyclerView.setVisibility(View.GONE);
                    backgroundLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public class ProfileRequest extends com.android.volley.toolbox.StringRequest {
        public ProfileRequest(int i, String str, com.android.volley.Response.Listener<String> listener, com.android.volley.Response.ErrorListener errorListener) {
            super(i, str, listener, errorListener);
        }

        @Override
        public Map<String, String> getParams() {
            // Sent as the POST form body: the stored user id goes in both login_userid and
            // user_id, along with ApiClient.signatureHash as "keyword".
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("login_userid", ProfileFragment.this.userId);
            hashMap.put("user_id", ProfileFragment.this.userId);
            hashMap.put("keyword", ApiClient.signatureHash);

            return hashMap;
        }
    }

    public class ProfileSuccessListener implements com.android.volley.Response.Listener<String> {
        public ProfileSuccessListener() {
        }

        @Override
        @SuppressLint("SetTextI18n")
        public void onResponse(String str) {
            // Progress is hidden and the list shown before parsing, so a parse failure leaves the
            // list visible.
            ProfileFragment.this.dataProgress.setVisibility(View.GONE);
            ProfileFragment.this.loadProgress.setVisibility(View.GONE);
            ProfileFragment.this.recyclerView.setVisibility(View.VISIBLE);
            try {
                JSONObject jSONObject = new JSONObject(str);
                // Only status 1 counts as success; any other value takes the error path below.
                if (jSONObject.getInt("status") == 1) {
                    ProfileFragment.this.hasError = false;
                    ProfileFragment.this.isLoading = false;
                    JSONObject jSONObject2 = jSONObject.getJSONObject("data");
                    // The header and cached counts are refreshed only from the first page.
                    // Clearing posts here makes a retry or reload replace the list rather than
                    // append to it. A missing key throws JSONException and lands in the catch.
                    if (ProfileFragment.this.isFirstPage) {
                        ProfileFragment.this.nameText.setText(jSONObject2.getString("name"));
                        ProfileFragment.this.genderText.setText(jSONObject2.getString("gender"));
                        ProfileFragment.this.mobileText.setText(jSONObject2.getString("mobile"));
                        ProfileFragment.this.followersText.setText("" + jSONObject2.getInt("followers"));
                        ProfileFragment.this.followingText.setText("" + jSONObject2.getInt("following"));
                        ProfileFragment.this.postsText.setText("Posts (" + jSONObject2.getInt("posts") + ")");
                        jSONObject2.getInt("posts");

                        ProfileFragment.photoUrl = jSONObject2.getString("photo");
                        Activity activity = ProfileFragment.this.activity;
                        if (activity != null) {
                            activity.isFinishing();
                        }
                        SharedPreferences.Editor edit = ProfileFragment.this.preferences.edit();
                        edit.putInt("post", jSONObject2.getInt("posts"));
                        edit.putString("lang1", jSONObject2.getString("languges"));
                        edit.putInt("followers", jSONObject2.getInt("followers"));
                        edit.putInt("following", jSONObject2.getInt("following"));
                        // commit writes synchronously on the main thread, so the counts are saved
                        // before the list is rebuilt.
                        edit.commit();
                        ProfileFragment.this.posts.clear();
                    }
                    JSONArray jSONArray = jSONObject2.getJSONArray("posts_list");
                    // An empty page ends paging. On the first page it shows the no-posts layout
                    // with the background, in place of the list.
                    if (jSONArray.length() == 0) {
                        ProfileFragment.this.hasError = true;
                        ProfileFragment.this.isLoading = true;
                        if (ProfileFragment.this.isFirstPage) {
                            ProfileFragment.this.retryLayout.setVisibility(View.GONE);
                            noProfileLayout.setVisibility(View.VISIBLE);
                            backgroundLayout.setVisibility(View.VISIBLE);
                            ProfileFragment.this.recyclerView.setVisibility(View.GONE);
                        }
                    }
                    for (int i = 0; i < jSONArray.length(); i++) {
                        ProfileFragment.this.posts.add(jSONArray.getJSONObject(i));
                    }
                    ProfileFragment.this.postsAdapter.notifyDataSetChanged();
                    // From here on, responses neither refresh the header nor show the full retry
                    // layout.
                    ProfileFragment.this.isFirstPage = false;
                    return;
                }
                ProfileFragment.this.hasError = true;
                ProfileFragment.this.isLoading = true;
                // The retry layout replaces the list only when no posts have been loaded.
                if (ProfileFragment.this.posts.size() == 0) {
                    ProfileFragment.this.recyclerView.setVisibility(View.GONE);
                    ProfileFragment.this.retryLayout.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parsing stopped partway, so the flags block further paging, but no retry layout
                // is shown.
                ProfileFragment.this.hasError = true;
                ProfileFragment.this.isLoading = true;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing activity makes the error listener skip UI updates for responses that arrive
        // after destruction.
        this.activity = null;
        // Stops any video players the list started.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Jzvd.releaseAllVideos();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to request code 202, and only when the first requested permission was
        // denied.
        if (requestCode == 202 && grantResults != null && grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(this.activity, getString(R.string.go_to_settings_and_provide_storage_permission), Toast.LENGTH_SHORT).show();
        }
    }



    @Override
    public void onStart()
    {
        super.onStart();
        ApiClient.currentScreen = "profile";
        // The first start only marks the fragment as started. On later starts, a merge runs only
        // if posts are loaded and at least one of ApiClient.popularItems, followMarkers or
        // userItems has entries.
        if (started && posts.size() > 0 && (ApiClient.popularItems.size() != 0 || ApiClient.followMarkers.size() != 0 || ApiClient.userItems.size() != 0))
        {
            new ProfileFragment.RefreshPostsTask().execute();
        }
        else
        {
            started = true;
        }

        // The header is redrawn from preferences, in the same way as in onCreateView.
        if (profileChanged) {

            this.nameText.setText(preferences.getString("name", ""));
            this.mobileText.setText(preferences.getString("mobile", ""));
            this.genderText.setText(preferences.getString("gender", ""));
            this.followingText.setText("" + preferences.getInt("following", 0));
            this.followersText.setText("" + preferences.getInt("followers", 0));

            String encodedImage = preferences.getString("image_data", "");
            if (!encodedImage.equalsIgnoreCase("")) {
                byte[] decodedString = Base64.decode(encodedImage, Base64.DEFAULT);
                Bitmap decodedByteArray = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                this.profileImage.setImageBitmap(decodedByteArray);

            }

            profileChanged = false;
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);
        // Each time the fragment becomes visible, scrolling of OpenPostDetailsActivity's static
        // viewPager is disabled.
        if (visible) {
            OpenPostDetailsActivity.viewPager.setdisableScroll(true);
            OpenPostDetailsActivity.viewPager.invalidate();
            if (this.pendingLoad) {
                this.pendingLoad = false;

                resetList();

                loadProfile();
            }
        }
    }


    // Applies removed posts, updated posts and follow-state changes to the loaded list.
    public class RefreshPostsTask extends AsyncTask<Void, Void, Void> {
        // A copy, so the list the adapter was given changes only on the main thread, with the
        // adapter refresh.
        public final List<JSONObject> posts = new ArrayList<>(ProfileFragment.this.posts);

        @Override
        protected Void doInBackground(Void... voids) {

            postLoop:
            for (int i = 0; i < posts.size(); i++) {
                // For each post the checks run in order: removal by userItems, then replacement by
                // popularItems, then follow markers, so the follow check sees any replaced object.
                JSONObject object = posts.get(i);

                if (ApiClient.userItems.size() != 0) {
                    for (int j = 0; j < ApiClient.userItems.size(); j++) {
                        try {
                            // A post whose id appears in userItems is dropped from the list and not
                            // checked further; the next post moves into i.
                            if (object.getString("id").equals(ApiClient.userItems.get(j).getString("id"))) {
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

                        // A post whose id matches is replaced whole by the object from
                        // popularItems.
                        JSONObject tempObject = ApiClient.popularItems.get(j);

                        try {
                            if (object.getString("id").equals(tempObject.getString("id"))) {
                                posts.remove(i);
                                posts.add(i, tempObject);
                                object = tempObject;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (ApiClient.followMarkers.size() != 0) {
                    for (int j = 0; j < ApiClient.followMarkers.size(); j++) {
                        try {
                            // Markers start with "<user_id>/"; one ending in "nfollow" sets
                            // isFollow to 0, and any other ending sets it to 1. For example, a
                            // marker "42/nfollow" on a post with user_id "42" sets isFollow to 0.
                            if (ApiClient.followMarkers.get(j).startsWith(object.getString("user_id") + "/")) {
                                if (ApiClient.followMarkers.get(j).endsWith("nfollow")) {
                                    // The copy is shallow, so this put also changes the same
                                    // JSONObject held in the fragment's own posts list.
                                    object.put("isFollow", 0);
                                } else {
                                    object.put("isFollow", 1);
                                }
                                posts.remove(i);
                                posts.add(i, object);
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
        protected void onPostExecute(Void aVoid) {


            // Created in onPostExecute, which runs on the main thread, so the runnable posts to
            // the main looper.
            Handler mainHandler = new Handler();

            Runnable myRunnable = new Runnable() {

                @Override
                public void run() {
                    // Contents are swapped inside the existing list, so the adapter keeps the same
                    // instance and only needs notifyDataSetChanged.
                    ProfileFragment.this.posts.clear();
                    ProfileFragment.this.posts.addAll(posts);
                    postsAdapter.notifyDataSetChanged();
                }
            };

            // The merged list and the adapter refresh are applied 200 ms after the task ends, on the
            // looper of the thread that runs onPostExecute.
            mainHandler.postDelayed(myRunnable, 200);

            super.onPostExecute(aVoid);
        }
    }

}
