/*
 * Hosts a single profile fragment in the fragment container. When the "profile_id" extra equals
 * the stored user_id, it shows ProfileFragment for the signed-in user; otherwise it shows
 * UserProfileFragment with that id and the "uname" extra as "name". Both fragments receive
 * "isFromAct" set to true.
 */
package com.PelnoTra.Mojmasti.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.fragment.ProfileFragment;
import app.fragment.UserProfileFragment;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import cn.jzvd.Jzvd;

import com.PelnoTra.Mojmasti.R;

public class ProfileActivity extends AppCompatActivity {

    public SharedPreferences preferences;
    public String userId;
    public String profileId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        final FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fragment_container);
        preferences = getSharedPreferences("myPref", MODE_PRIVATE);
        // The empty default means a user who is not signed in never matches, so they always get
        // UserProfileFragment.
        userId = preferences.getString("user_id", "");
        profileId = getIntent().getStringExtra("profile_id");
        final Fragment fragment;
        final Bundle args;
        // userId comes first, so a missing "profile_id" extra (null) compares as not equal and
        // also leads to UserProfileFragment.
        if (userId.equals(profileId)) {
            fragment = new ProfileFragment();
            args = new Bundle();
            args.putBoolean("isFromAct", true);
        } else {
            fragment = new UserProfileFragment();
            args = new Bundle();
            args.putBoolean("isFromAct", true);
            args.putString("id", profileId);
            args.putString("name", getIntent().getStringExtra("uname"));
        }

        fragment.setArguments(args);
        final FragmentManager fragManager = getSupportFragmentManager();
        // replace swaps out anything already in the container, so only one profile fragment is
        // shown.
        fragManager.beginTransaction().replace(R.id.fragment_container, fragment).commit();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses any playing video when the screen leaves the foreground.
        Jzvd.goOnPlayOnPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Called again on destroy so playback does not continue after the screen is gone.
        Jzvd.goOnPlayOnPause();
    }
}
