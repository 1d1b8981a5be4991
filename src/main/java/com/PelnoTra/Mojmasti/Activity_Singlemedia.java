/*
 * Shows a swipeable pager of the media files whose paths arrive in the "filesls" extra, opening on
 * the file named by "path". The adapter builds each page on demand: a file that MediaUtils.isVideo
 * accepts becomes a JzvdStd player with a Glide-loaded poster, and any other file becomes a
 * zoomable TouchImageView. All videos are released whenever the selected page changes and when the
 * activity is destroyed, so no video keeps playing after its page is left or the screen closes.
 */
package com.PelnoTra.Mojmasti;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.network.RotatePageTransformer;
import app.util.MediaUtils;

import cn.jzvd.Jzvd;
import cn.jzvd.JzvdStd;

import com.PelnoTra.Mojmasti.util.TouchImageView;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

/**
 * Pages through the status files in "filesls", starting at "path": images zoomable, videos in a
 * player.
 */
public class Activity_Singlemedia extends AppCompatActivity {
    public ViewPager viewPager;
    public List<String> files;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_singlemedia);
        // The list must be in place before the adapter is attached, because getCount and
        // instantiateItem read it.
        files = getIntent().getStringArrayListExtra("filesls");
        viewPager = findViewById(R.id.viewPager);
        viewPager.setPageTransformer(true, new RotatePageTransformer());
        viewPager.setAdapter(new MediaPagerAdapter());
        // "path" is looked up in "filesls"; the "Position" extra counts ad rows and is not used.
        viewPager.setCurrentItem(files.indexOf(getIntent().getStringExtra("path")));
        // The listener is registered after the initial jump, so opening on a page does not trigger
        // a release.
        viewPager.addOnPageChangeListener(new PageChangeListener());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pages are only removed from the container, so any player still holding a video is
        // stopped here.
        Jzvd.releaseAllVideos();
    }

    public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            // A video left playing on the previous page is stopped.
            Jzvd.releaseAllVideos();
        }
    }

    public class MediaPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            File file = new File(files.get(position));
            View page;
            if (MediaUtils.isVideo(file)) {
                JzvdStd player = new JzvdStd(Activity_Singlemedia.this);
                // The player gets the file's absolute path, an empty title and the normal, not
                // fullscreen, mode.
                player.setUp(file.getAbsolutePath(), "", Jzvd.SCREEN_NORMAL);
                // The poster shows a frame of the file before playback starts.
                Glide.with(Activity_Singlemedia.this).load(file).into(player.posterImageView);
                page = player;
            } else {
                TouchImageView image = new TouchImageView(Activity_Singlemedia.this);
                Glide.with(Activity_Singlemedia.this).load(file).into(image);
                page = image;
            }
            // ViewPager only shows views that the adapter adds to the container itself.
            container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removing the view is all the cleanup needed; a video playing in it was already
            // released by the page change listener.
            container.removeView((View) object);
        }
    }
}
