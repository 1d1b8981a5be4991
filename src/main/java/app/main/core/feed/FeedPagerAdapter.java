package app.main.core.feed;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.PelnoTra.Mojmasti.MainActivity;

import app.fragment.DownloadFragment;
import app.fragment.MyStatusFragment;
import app.fragment.StatusFragment;

/**
 * MainActivity's pages in bottom-navigation order: statuses, saved statuses, feed. The
 * one-argument constructor keeps the setUserVisibleHint and setMenuVisibility calls the pages
 * load from.
 */
public class FeedPagerAdapter extends FragmentPagerAdapter {

    public FeedPagerAdapter(FragmentManager fm, MainActivity activity) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new StatusFragment();
            case 1:
                return new DownloadFragment();
            default:
                return new MyStatusFragment();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
