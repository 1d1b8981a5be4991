/*
 * Creates one ContentFragment page per entry of the static OpenPostDetailsActivity.posts list.
 * Each page gets its index as "parent", and the page at startPosition also gets "current" set to
 * true.
 */
package app.feed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.fragment.ContentFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.PelnoTra.Mojmasti.Activity.OpenPostDetailsActivity;

public class PostPagerAdapter extends FragmentStatePagerAdapter {
    public int startPosition = 0;

    public PostPagerAdapter(FragmentManager fm, int pos) {
        super(fm);
        this.startPosition = pos;
    }

    @Override
    public int getCount() {
        // Reads the static list on each call, so the page count follows its current size.
        return OpenPostDetailsActivity.posts.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Existing pages are never reported as moved or removed, so a data change does not
        // recreate them.
        return POSITION_UNCHANGED;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only page 0 is titled "rt"; every other page gets "wer".
        return position == 0 ? "rt" : "wer";
    }

    @Override
    public Fragment getItem(final int position) {

        Fragment currentFragment = new ContentFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("parent", position);

        // Only the starting page carries "current"; the other pages have no such key.
        if (startPosition == position) {
            bundle.putBoolean("current", true);
        }
        currentFragment.setArguments(bundle);
        return currentFragment;
    }
}
