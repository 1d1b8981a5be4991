/*
 * Shows the Followers and Followings lists for one profile as two swipeable tabs. The profile id
 * comes from the "id" extra and the opening tab from "pos". The pager adapter creates a
 * FollowListFragment for each page and passes it the page position and that profile id. The titles
 * list sets both the tab labels and the page count.
 */
package com.PelnoTra.Mojmasti.Activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.PelnoTra.Mojmasti.R;
import com.google.android.material.tabs.TabLayout;

import app.fragment.FollowListFragment;

import java.util.ArrayList;
import java.util.List;

public class FollowersActivity extends AppCompatActivity {
    public ViewPager viewPager;
    public TabLayout tabLayout;
    public ImageView backButton;
    public FollowersPagerAdapter pagerAdapter;
    public static boolean followListsStale= false;
    public int startPosition;

    public String profileId;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_followers);

        profileId = getIntent().getStringExtra("id");
        // Defaults to 0, the first tab added below (Followers).
        startPosition = getIntent().getIntExtra("pos", 0);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        backButton = (ImageView) findViewById(R.id.iv_back);

        pagerAdapter= new FollowersActivity.FollowersPagerAdapter(getSupportFragmentManager());

        FollowListFragment followersFragment = new FollowListFragment();
        pagerAdapter.titles.add("Followers");
        pagerAdapter.fragments.add(followersFragment);

        FollowListFragment followingsFragment = new FollowListFragment();
        pagerAdapter.titles.add("Followings");
        pagerAdapter.fragments.add(followingsFragment);

        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // This runs after setupWithViewPager, so the tab indicator follows the requested page.
        viewPager.setCurrentItem(startPosition);


        backButton.setOnClickListener(new FollowersBackListener());

    }

    public class  FollowersBackListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            FollowersActivity.this.finish();
        }
    }
    public class FollowersPagerAdapter extends FragmentPagerAdapter {

        public List<String> titles = new ArrayList<String>();
        public List<Fragment> fragments = new ArrayList<Fragment>();

        public FollowersPagerAdapter(FragmentManager fm) {
            super(fm);

        }


        @NonNull
        @Override
        public Fragment getItem(int i) {
            // FragmentPagerAdapter calls this only when it holds no fragment for the position. It
            // builds a fresh FollowListFragment whose "position" argument equals the index in the
            // titles list, so 0 pairs with "Followers" and 1 with "Followings".
            Bundle bundle = null;
            Fragment fragment = null;
            bundle = new Bundle();
            bundle.putInt("position", i);
            bundle.putString("profile_id", profileId);
            fragment = new FollowListFragment() ;
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return  titles.get(position);
        }

        @Override
        public int getCount() {
            // The page count comes from titles, so every page needs a title entry.
            return titles.size();
        }
    }

}
