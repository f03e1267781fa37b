package com.lantelix.tv.homePages;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.lantelix.tv.R;

/**
 * The main screen that the splash, onboarding and logout open: the feeds, search, inbox and
 * profile behind the bottom navigation, the record button and the upload banner.
 */
public class HomeActivity extends AppCompatActivity {
    /** The upload banner's progress, done and retry views, which VideoUploadService updates. */
    public static View downloadProgressLayout, uploadedLayout, retryButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
