/*
 * Creates one CategoryFragment page per title, labels each tab with that title, and passes the
 * title as "tit" and the index as "ind".
 */
package app.feed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.fragment.CategoryFragment;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class TitledFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Held by reference; its size is the page count.
     */
    public List<String> titles;

    public TitledFragmentPagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        // For titles ["A", "B"], page 1 gets "tit" = "B" and "ind" = 1.
        Bundle bundle = new Bundle();
        bundle.putString("tit", titles.get(position));
        bundle.putInt("ind", position);
        Fragment fragment = new CategoryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
