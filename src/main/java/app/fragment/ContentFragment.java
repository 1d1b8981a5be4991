/*
 * Hosts a horizontal ViewPager of post-detail pages for one parent position, read from the
 * "parent" and "current" fragment arguments. The visibility of the page-0 PostFeedFragment is kept
 * in step with two things: this fragment's menu visibility and the pager's selected page. That way
 * the feed is told when it is on screen. Video players are released when the fragment is
 * destroyed.
 */
package app.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import cn.jzvd.Jzvd;

import com.PelnoTra.Mojmasti.R;

import app.feed.PostDetailsPagerAdapter;

public class ContentFragment extends Fragment {

    public Activity activity;
    public ViewPager viewPager;
    public PostDetailsPagerAdapter pagerAdapter;
    public int parentPosition;
    public boolean isCurrent = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_content, container, false);
        parentPosition = getArguments().getInt("parent", 0);
        isCurrent = getArguments().getBoolean("current", false);
        viewPager = view.findViewById(R.id.vpHorizontal);
        // The adapter is created once per view and given the parent position; setMenuVisibility
        // forwards visibility only once this field is non-null.
        pagerAdapter = new PostDetailsPagerAdapter(activity, getChildFragmentManager(), isCurrent);
        pagerAdapter.position = parentPosition;
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.requestDisallowInterceptTouchEvent(true);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Context) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        activity = null;
        // Stops any video still playing in this fragment's pages.
        Jzvd.releaseAllVideos();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // Arguments are read again here because this method can run before onCreateView has stored
        // them.
        parentPosition = getArguments().getInt("parent", 0);
        isCurrent = getArguments().getBoolean("current", false);
        Log.d("ASD", "Content Visible-----" + parentPosition);
        if (pagerAdapter != null) {
            // Fetches page 0 through the adapter and forwards this fragment's visibility to it;
            // before the view exists pagerAdapter is null, so nothing is forwarded.
            PostFeedFragment postFeedFragment = (PostFeedFragment) pagerAdapter.instantiateItem(viewPager, 0);
            if (postFeedFragment != null)
                postFeedFragment.setVisibleToUser(menuVisible);
        }
    }

    public class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int pos) {
            Log.d("ASD", "On Page Sel-----" + pos);

            PostFeedFragment postFeedFragment = (PostFeedFragment) pagerAdapter.instantiateItem(viewPager, 0);
            // Only page 0 holds the feed, so selecting page 1 marks the feed hidden and returning
            // to page 0 marks it visible again.
            if (pos == 0) {
                postFeedFragment.setVisibleToUser(true);
            } else
                postFeedFragment.setVisibleToUser(false);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
