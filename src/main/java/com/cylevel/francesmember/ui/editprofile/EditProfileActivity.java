package com.cylevel.francesmember.ui.editprofile;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.cylevel.francesmember.R;

/**
 * Hosts EditProfileFragment in R.id.container; the activity itself holds no profile logic.
 */
public class EditProfileActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track_ride);

        // Posted to the main looper so the fragment transaction runs after onCreate returns. A
        // recreated activity keeps the fragment the framework restored, with its edits.
        if (savedInstanceState == null) {
            new Handler(getMainLooper()).post(this::addContent);
        }
    }

    //======================================= HELPER METHODS =======================================

    public void addContent() {

        // Allowing state loss lets a post that runs after state is saved still commit instead of
        // throwing.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.container,
                EditProfileFragment.newInstance()
        ).commitAllowingStateLoss();

    }

}
