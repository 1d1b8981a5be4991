/*
 * Shows one media item passed by intent, either playing it or showing it zoomable. A "Filelist"
 * path ending in .mp4, .3gp or .mkv plays in the Jzvd player; any other non-null path loads into
 * the zoomable image view through Glide. The "image" extra then acts on the same view: a .jpg,
 * .png or .gif path is loaded, and when the extra is absent the placeholder bitmap is set. All
 * videos are released in onDestroy.
 */
package com.PelnoTra.Mojmasti;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import cn.jzvd.Jzvd;

import cn.jzvd.JzvdStd;

import com.PelnoTra.Mojmasti.util.TouchImageView;

import app.network.ApiClient;

public class ZoomImageVideo extends AppCompatActivity {
    public TouchImageView imageView;
    public JzvdStd videoPlayer;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zoom_image_video);
        prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        Boolean purchase=prefs.getBoolean(getString(R.string.purchase_key), false);
        videoPlayer = (JzvdStd) findViewById(R.id.jzplayer);
        Bundle params1 = new Bundle();
        params1.putString("Page", "Detail Zoom");

        String fixedPath = getIntent().getStringExtra("Filelist");
        String userid = getIntent().getStringExtra("user_id");
        String imagePath = getIntent().getStringExtra("image");
        Log.d("Data", "list Path-" + fixedPath);

        try {
            // getSupportActionBar returns null when the theme has no action bar, and the catch
            // keeps that from stopping onCreate.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.rl);
        imageView = (TouchImageView) findViewById(R.id.image_zoom);

        Jzvd.NORMAL_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        // Locks playback to portrait in both normal and fullscreen modes.
        Jzvd.FULLSCREEN_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (fixedPath != null) {
            // The suffix checks are case-sensitive, so a path ending in ".MP4" is loaded as an
            // image.
            if (fixedPath.endsWith(".mp4") || fixedPath.endsWith(".3gp") || fixedPath.endsWith(".mkv")) {
                Log.d("ASD", "Arrived here---");
                videoPlayer.setVisibility(View.VISIBLE);
                // Plays in normal, not fullscreen, mode and starts at once.
                videoPlayer.setUp(fixedPath, "", Jzvd.SCREEN_NORMAL);
                videoPlayer.startVideo();
            } else {
                com.bumptech.glide.Glide.with(this).asBitmap().load(fixedPath).into(imageView);
            }
        }

        // Glide loads asynchronously, so an image loaded from the "Filelist" path can replace the
        // placeholder later. An "image" path with any other extension leaves the view as it is.
        if (imagePath == null) {
            imageView.setImageBitmap(ApiClient.placeholderBitmap);
        } else if (imagePath.endsWith(".jpg") || imagePath.endsWith(".png") || imagePath.endsWith(".gif")) {
            com.bumptech.glide.Glide.with(this).asBitmap().load(imagePath).into(imageView);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops and frees every Jzvd player so playback does not outlive the activity.
        Jzvd.releaseAllVideos();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow acts like back; super's result is still returned.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

}
