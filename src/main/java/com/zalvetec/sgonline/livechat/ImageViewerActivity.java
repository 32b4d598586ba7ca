/*
 * Shows one chat image full screen: the URL or path from the intent extra is loaded by Glide into
 * the zoomable view, and the close button finishes the activity.
 */
package com.zalvetec.sgonline.livechat;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.zalvetec.sgonline.R;

/**
 * A fullscreen viewer for a chat image at the URL (or local file path) passed
 * in {@link #EXTRA_URL}, with pinch zoom from {@link ZoomImageView}.
 */
public class ImageViewerActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_viewer);

        // Both a network URL and a local file path go to Glide unchanged.
        String url = getIntent().getStringExtra(EXTRA_URL);
        // Like the video viewer, a missing or empty URL closes the viewer at once.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }

        ZoomImageView image = findViewById(R.id.image);
        // Glide loads in the background and is tied to this activity, so closing the viewer
        // cancels the load.
        Glide.with(this).load(url).into(image);

        findViewById(R.id.close).setOnClickListener(v -> onCloseClicked(this, v));
    }

    static void onCloseClicked(ImageViewerActivity activity, View view) {
        activity.finish();
    }
}
