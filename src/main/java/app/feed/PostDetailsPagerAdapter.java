/*
 * Builds a two-page pager for one post. Page 0 is a PostFeedFragment for the post at position.
 * Page 1 shows the profile of that post's author. The author page is ProfileFragment when the
 * post's "user_id" equals the "user_id" saved in the "myPref" preferences, and UserProfileFragment
 * otherwise, which receives the author's name and id. The constructor does not set position, so it
 * stays 0 unless the caller assigns it before pages are created.
 */
package app.feed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.fragment.PostFeedFragment;
import app.fragment.ProfileFragment;
import app.fragment.UserProfileFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.PelnoTra.Mojmasti.Activity.OpenPostDetailsActivity;

import org.json.JSONObject;

public class PostDetailsPagerAdapter extends FragmentStatePagerAdapter {

    public SharedPreferences prefs;
    /**
     * The index into OpenPostDetailsActivity.posts, sent as "pos" to every page.
     */
    public int position;
    /**
     * Passed unchanged to the feed page as "current".
     */
    public boolean current;
    /**
     * Replaced each time page 0 is recreated, so it refers to the latest feed fragment.
     */
    public PostFeedFragment currentFragment;
    public String userId;

    public PostDetailsPagerAdapter(Context context, FragmentManager fm, boolean isCurrent) {
        super(fm);
        prefs = context.getSharedPreferences("myPref", Context.MODE_PRIVATE);
        this.current = isCurrent;
        // An empty string when no user is saved, so any post with a non-empty "user_id" opens
        // UserProfileFragment.
        userId = prefs.getString("user_id", "");

    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Fragment getItem(int position) {

        if (position == 0) {
            currentFragment = new PostFeedFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("pos", this.position);
            bundle.putBoolean("current", current);
            currentFragment.setArguments(bundle);
            return currentFragment;
        } else {
            try {
                // Reads the static post list. A missing index or key lands in the catch below, and
                // page 1 then returns null.
                JSONObject item = OpenPostDetailsActivity.posts.get(this.position);
                String userSelectedId = item.getString("user_id");
                String username = item.getString("name");
                if (userId.equals(userSelectedId)) {
                    Fragment currentProfileFrag = new ProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("pos", this.position);
                    currentProfileFrag.setArguments(bundle);
                    return currentProfileFrag;
                } else {
                    Fragment otherProfileFrag = new UserProfileFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("pos", this.position);
                    bundle.putString("name", username);
                    bundle.putString("id", userSelectedId);
                    otherProfileFrag.setArguments(bundle);
                    return otherProfileFrag;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached only when page 1 fails with an exception.
        return null;
    }
}
