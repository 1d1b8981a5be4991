/*
 * Robolectric tests that drive the account screens end to end against a local ApiServer: signing
 * in through LoginActivity, showing and editing the user's own profile, cropping a profile photo,
 * following and unfollowing another user while checking both follow lists, paging another user's
 * posts, and logging out. Before each test, the static state in ApiClient, ProfileFragment and
 * EditProfileActivity that would otherwise carry over between tests is reset. Each screen is built
 * from the intent the previous screen started, and the start helper first checks which class that
 * intent names. TestSupport.waitUntil polls until the server's answers have reached the views.
 */
package com.PelnoTra.Mojmasti;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.PelnoTra.Mojmasti.Activity.Activity_Crop_image;
import com.PelnoTra.Mojmasti.Activity.EditProfileActivity;
import com.PelnoTra.Mojmasti.Activity.FollowersActivity;
import com.PelnoTra.Mojmasti.Activity.LoginActivity;
import com.PelnoTra.Mojmasti.Activity.ProfileActivity;
import com.PelnoTra.Mojmasti.Activity.UserInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.io.FileOutputStream;

import org.json.JSONObject;

import app.fragment.FollowListFragment;
import app.fragment.ProfileFragment;
import app.network.ApiClient;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 9: login, own profile, edit profile, follow lists and other users' profiles, against the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-hdpi")
public class AccountsTest {
    /**
     * otherUsersPostsPageAndTakeChangesFromOtherScreens replaces the server partway through, so
     * tearDown stops whichever server is current.
     */
    ApiServer server;
    Application app;
    /**
     * This is the "myPref" store in which the app keeps the signed-in user's id, name, gender,
     * mobile number and photo, which the tests read back.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // The server is started before each test and stopped in tearDown.
        server = TestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("myPref", 0);
        // a device has an ANDROID_ID; Robolectric's starts empty
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // ApiClient is initialised with the application before any activity sends a request.
        ApiClient.init(app);
        // Static fields survive from one test to the next in the same process, so the follow
        // markers, the profile-changed flag, the photo URL and the picked bitmap are cleared here.
        ApiClient.followMarkers.clear();
        ProfileFragment.profileChanged = false;
        ProfileFragment.photoUrl = null;
        EditProfileActivity.profileBitmap = null;
    }

    @After
    public void tearDown() {
        // These static lists collect posts that other screens changed; if they were left filled,
        // the next test's profile would merge them in.
        ApiClient.userItems.clear();
        ApiClient.popularItems.clear();
        server.stop();
    }

    /** Signs in through LoginActivity (opened by the profile button) and returns the intent it starts. */
    Intent signIn(String name, String googleId, boolean female) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class).putExtra("name", "profile")).setup().get();
        // Only the female choice is clicked; when female is false, the screen keeps whatever
        // gender it selects by default.
        if (female) login.findViewById(R.id.tv_female).performClick();
        login.findViewById(R.id.sign_in_button).performClick();
        // Robolectric does not run the sign-in activity that was started for result, so that
        // activity's answer is delivered directly, with a display name and an id.
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("displayName", name).putExtra("id", googleId));
        // Registering with the server happens in the background, and LoginActivity finishes only
        // after that, so the test waits for it to finish.
        TestSupport.waitUntil("login", login::isFinishing);
        // The activity that login starts as it finishes is the next screen; in these tests it is
        // always the profile.
        return shadowOf(login).getNextStartedActivity();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected class before building it, so a wrong
        // navigation fails here rather than at some later lookup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    ProfileFragment loadedProfile(ProfileActivity activity) {
        ProfileFragment fragment = (ProfileFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // isFirstPage turns false once the fragment has received its first answer from the server.
        TestSupport.waitUntil("profile", () -> !fragment.isFirstPage);
        return fragment;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static FollowListFragment tab(FollowersActivity activity, int tab) {
        // FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>", so
        // either tab can be found without holding a reference to it.
        return (FollowListFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + tab);
    }

    /** Waits until a follow list shows the given names (";" after each) or its empty text. */
    static void assertShows(String expected, FollowersActivity activity, int tab) {
        TestSupport.waitUntil("list showing " + expected, () -> {
            FollowListFragment list = tab(activity, tab);
            // An empty list shows emptyLayout instead of rows, and in that case its message is
            // compared instead, for example the no_following string.
            if (list.emptyLayout.getVisibility() == View.VISIBLE) return list.emptyText.getText().toString().equals(expected);
            StringBuilder names = new StringBuilder();
            // Only rows that are laid out are children of the recycler, which is enough for the
            // short lists used here.
            for (int i = 0; i < list.recyclerView.getChildCount(); i++) {
                names.append(((TextView) list.recyclerView.getChildAt(i).findViewById(R.id.tv_name)).getText()).append(";");
            }
            return names.toString().equals(expected);
        });
    }

    @Test
    public void loginStoresTheUserAndOpensTheProfile() {
        Intent next = signIn("Asha", "g-1", true);
        assertEquals("Asha", prefs.getString("name", ""));
        assertEquals("Female", prefs.getString("gender", ""));
        // No mobile number is given at login, so it is stored as an empty string; the null default
        // would expose a key that was never written.
        assertEquals("", prefs.getString("mobile", null));
        String id = prefs.getString("user_id", "");
        // The profile that login opens is the one for the id it has just stored.
        assertEquals(id, next.getStringExtra("profile_id"));
        ProfileActivity profile = start(ProfileActivity.class, next);
        // the page's own header is its only one
        assertNull(profile.getSupportActionBar());
        loadedProfile(profile);
        assertEquals("Asha", text(profile, R.id.tv_name));
        assertEquals("Female", text(profile, R.id.tv_gender));
    }

    @Test
    public void editedNameAndGenderShowOnTheProfile() {
        // This preferred language is stored before sign-in, and the edit screen is later expected
        // to show it.
        prefs.edit().putString("main_lang", "Hindi").apply();
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class, signIn("Ravi", "g-2", false)).setup();
        ProfileActivity profile = controller.get();
        loadedProfile(profile);
        profile.findViewById(R.id.ll_editpro).performClick();
        EditProfileActivity edit = start(EditProfileActivity.class, shadowOf(profile).getNextStartedActivity());
        // the profile's language, stored from the server's answer, is the one the edit screen shows
        assertEquals("Hindi", text(edit, R.id.tv_lang1));
        edit.findViewById(R.id.iv_name).performClick();
        ((TextView) edit.findViewById(R.id.et_name)).setText("Ravi Kumar");
        edit.findViewById(R.id.iv_gender).performClick();
        ListView genders = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Picks the first entry of the gender dialog, which the later checks expect to be Female.
        genders.performItemClick(genders.getAdapter().getView(0, null, genders), 0, 0);
        edit.findViewById(R.id.tv_editprofile).performClick();
        // Saving happens in the background; the edit screen finishes once the save is done.
        TestSupport.waitUntil("save", edit::isFinishing);
        // back on the profile at once, then on a reload from the server
        controller.pause().stop().restart().start().resume();
        assertEquals("Ravi Kumar", text(profile, R.id.tv_name));
        assertEquals("Female", text(profile, R.id.tv_gender));
        // A second, newly built ProfileActivity loads the same user from the server, which shows
        // that the edit was saved there and not only kept on screen.
        ProfileActivity reloaded = start(ProfileActivity.class, new Intent(app, ProfileActivity.class)
                .putExtra("profile_id", prefs.getString("user_id", "")));
        loadedProfile(reloaded);
        assertEquals("Ravi Kumar", text(reloaded, R.id.tv_name));
        assertEquals("Female", text(reloaded, R.id.tv_gender));
    }

    @Test
    public void pickedPhotoIsCroppedAndKept() throws Exception {
        ProfileActivity profile = start(ProfileActivity.class, signIn("Mira", "g-3", true));
        loadedProfile(profile);
        profile.findViewById(R.id.ll_editpro).performClick();
        EditProfileActivity edit = start(EditProfileActivity.class, shadowOf(profile).getNextStartedActivity());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
        // The photo menu listener is called directly with the choose-picture item instead of
        // through a popup; the permissions granted above let it start the picker.
        edit.new PhotoMenuListener().onMenuItemClick(new RoboMenuItem(R.id.choose_pic));
        ShadowActivity.IntentForResult pick = shadowOf(edit).getNextStartedActivityForResult();
        // A 40 by 20 PNG written to app storage becomes the picker's result.
        File photo = new File(app.getExternalFilesDir(null), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(edit).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // Handling the picked photo starts the crop screen for result.
        ShadowActivity.IntentForResult cropRequest = shadowOf(edit).getNextStartedActivityForResult();
        Activity_Crop_image crop = start(Activity_Crop_image.class, cropRequest.intent);
        crop.findViewById(R.id.btn_crop).performClick();
        assertTrue(crop.isFinishing());
        // The crop screen's result code and intent are passed back to the edit screen, as the
        // system would deliver them.
        shadowOf(edit).receiveResult(cropRequest.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        // The crop turns the 40 by 20 photo into a 20 by 20 bitmap, which is the shorter side on
        // both axes.
        assertEquals(20, EditProfileActivity.profileBitmap.getWidth());
        assertEquals(20, EditProfileActivity.profileBitmap.getHeight());
        edit.findViewById(R.id.tv_editprofile).performClick();
        TestSupport.waitUntil("save", edit::isFinishing);
        // After saving, the photo is kept under "image_data", so that key is no longer empty.
        assertNotEquals("", prefs.getString("image_data", ""));
    }

    UserInfoActivity userInfo(Intent intent, String followLabel) {
        UserInfoActivity activity = start(UserInfoActivity.class, intent);
        // firstPage turns false once the user's data has arrived, and the follow label then shows
        // whether the signed-in user already follows them.
        TestSupport.waitUntil("profile", () -> !activity.firstPage);
        assertEquals(followLabel, text(activity, R.id.tv_follow));
        return activity;
    }

    @Test
    public void postsChangedElsewhereAreMergedWhenTheProfileReturns() throws Exception {
        Intent intent = signIn("Mia", "g-5", true);
        String id = intent.getStringExtra("profile_id");
        // Four posts are uploaded to the signed-in user's own profile before that profile loads.
        for (String title : new String[]{"One", "Two", "Three", "Four"}) PostDetailsTest.upload(id, title);
        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class, intent).setup();
        ProfileFragment fragment = loadedProfile(profile.get());
        // A copy of the loaded posts is handed to changeElsewhere, which alters them as other
        // screens would.
        List<JSONObject> shown = new ArrayList<>(fragment.posts);
        TestSupport.changeElsewhere(shown, id);
        // Stopping and starting the profile makes the fragment merge those changes into its list.
        profile.stop().start();
        TestSupport.idle(500);
        // After the merge only "Two" and "One" remain, in that order; the first post carries 7
        // downloads and the follow flag, and the recycler shows exactly these two rows.
        assertEquals(List.of("Two", "One"), fragment.posts.stream().map(post -> post.optString("title")).collect(Collectors.toList()));
        assertEquals(7, fragment.posts.get(0).optInt("downloads"));
        assertEquals(1, fragment.posts.get(0).optInt("isFollow"));
        assertEquals(2, fragment.recyclerView.getChildCount());
    }

    void clickFollow(UserInfoActivity activity, String newLabel) {
        activity.findViewById(R.id.tv_follow).performClick();
        TestSupport.waitUntil(newLabel, () -> text(activity, R.id.tv_follow).equals(newLabel));
    }

    @Test
    public void followAndUnfollowChangeBothLists() {
        // B signs in first and then A, so A is the current user when A opens B's profile and
        // follows B.
        String b = signIn("Bob", "g-b", false).getStringExtra("profile_id");
        String a = signIn("Ann", "g-a", true).getStringExtra("profile_id");
        clickFollow(userInfo(new Intent(app, UserInfoActivity.class).putExtra("profile_id", b), "Follow"), "Following");
        // Signing in again as B makes B the current user for the list checks that follow.
        signIn("Bob", "g-b", false);
        // B's followers list shows A; her row opens her profile, where B follows her back
        ProfileActivity profile = start(ProfileActivity.class, new Intent(app, ProfileActivity.class).putExtra("profile_id", b));
        loadedProfile(profile);
        profile.findViewById(R.id.ll_follower).performClick();
        FollowersActivity lists = start(FollowersActivity.class, shadowOf(profile).getNextStartedActivity());
        // Tab 0 holds followers and tab 1 followings; at this point B follows no one.
        assertShows("Ann;", lists, 0);
        assertShows(app.getString(R.string.no_following), lists, 1);
        // A's row opens UserInfoActivity for A, which shows "Follow" because B does not follow A
        // yet.
        tab(lists, 0).recyclerView.getChildAt(0).performClick();
        UserInfoActivity ann = userInfo(shadowOf(lists).getNextStartedActivity(), "Follow");
        assertEquals(a, ann.profileId);
        clickFollow(ann, "Following");
        ann.findViewById(R.id.ll_followers).performClick();
        assertShows("Bob;", start(FollowersActivity.class, shadowOf(ann).getNextStartedActivity()), 0);
        // back on B's lists, the stale followings tab reloads when shown
        lists.viewPager.setCurrentItem(1);
        assertShows("Ann;", lists, 1);
        // B unfollows A, so A's followers list then shows the no_followers text.
        clickFollow(ann, "Follow");
        ann.findViewById(R.id.ll_followers).performClick();
        FollowersActivity annLists = start(FollowersActivity.class, shadowOf(ann).getNextStartedActivity());
        assertShows(app.getString(R.string.no_followers), annLists, 0);
        // onRefresh loads B's followings again from the server, and they are now empty.
        tab(lists, 1).onRefresh();
        assertShows(app.getString(R.string.no_following), lists, 1);
        // Ann's list, refreshed after B's own lists opened again, still asks for Ann's followers
        profile.findViewById(R.id.ll_follower).performClick();
        start(FollowersActivity.class, shadowOf(profile).getNextStartedActivity());
        tab(annLists, 0).onRefresh();
        // Gives the refresh time to answer, so a request made for the wrong user would show up as
        // a changed list.
        TestSupport.idle(1000);
        assertShows(app.getString(R.string.no_followers), annLists, 0);
    }

    /** Another user, id 1, with posts "Post 1" (newest) to "Post 12". */
    static void author() throws Exception {
        PostDetailsTest.call("register", "facebook_id=v2&app_id=a&name=Author");
        // Uploads run from 12 down to 1, so "Post 1" is the last one uploaded.
        for (int n = 12; n >= 1; n--) PostDetailsTest.upload("1", "Post " + n);
    }

    @Test
    public void otherUsersPostsPageAndTakeChangesFromOtherScreens() throws Exception {
        author();
        Intent intent = new Intent(app, UserInfoActivity.class).putExtra("profile_id", "1");
        // the viewer leaves before the posts arrive: the server answers only after the block
        ActivityController<UserInfoActivity> left = Robolectric.buildActivity(UserInfoActivity.class, intent);
        // Holding the server's monitor keeps it from answering until the activity has been
        // finished and destroyed.
        synchronized (server) {
            left.setup().get().finish();
            left.pause().stop().destroy();
        }
        // The late answer still arrives and flips firstPage on the destroyed activity.
        TestSupport.waitUntil("late answer", () -> !left.get().firstPage);
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class, intent).setup();
        UserInfoActivity user = controller.get();
        // The first page holds 10 of the author's 12 posts.
        TestSupport.waitUntil("page 1", () -> user.posts.size() == 10);
        // meanwhile post 1 was deleted and its author followed
        ApiClient.userItems.add(user.posts.get(0));
        ApiClient.followMarkers.add("1/Follow");
        // Coming back to the screen merges those changes: the deleted post drops out, so 10 posts
        // become 9, and the follow is applied to the rest.
        controller.pause().stop().restart().start().resume();
        TestSupport.waitUntil("the merge", () -> user.posts.size() == 9);
        assertEquals("Post 2", user.posts.get(0).getString("title"));
        assertEquals(1, user.posts.get(0).getInt("isFollow"));
        // page 2 fails: its spinner goes, and the next scroll near the end asks again
        server.stop();
        // A long scroll reaches the end of the list and requests page 2, and the loading spinner
        // appears at once.
        user.postsRecycler.scrollBy(0, 50000);
        assertEquals(View.VISIBLE, user.dataProgress.getVisibility());
        TestSupport.waitUntil("failed page 2", () -> user.dataProgress.getVisibility() == View.GONE);
        server = TestSupport.startServer();
        // The new server has none of the old data, so the author and the posts are created again.
        author();
        // A small scroll that stays near the end triggers the retry; 9 posts plus the 2 on page 2
        // make 11.
        user.postsRecycler.scrollBy(0, -100);
        TestSupport.waitUntil("page 2", () -> user.posts.size() == 11);
    }

    @Test
    public void logoutClearsTheUserAndReturnsToMain() {
        ProfileActivity profile = start(ProfileActivity.class, signIn("Lena", "g-4", true));
        loadedProfile(profile);
        profile.findViewById(R.id.iv_logout).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle(100);
        // Logout clears the stored id and name, starts MainActivity and finishes the profile.
        assertEquals("", prefs.getString("user_id", ""));
        assertEquals("", prefs.getString("name", ""));
        Intent main = shadowOf(profile).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }
}
