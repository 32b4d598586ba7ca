/*
 * Shows a single video from a URL given in the launching intent, full screen and edge to edge with
 * the system bars hidden. The activity closes at once when no URL is given, and otherwise shows a
 * progress view until the video is ready to play.
 */
package com.zalvetec.sgonline.livechat;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.zalvetec.sgonline.R;

/**
 * A minimal fullscreen viewer that plays the video at the URL passed in
 * {@link #EXTRA_URL} with a plain {@link VideoView}.
 */
public class VideoViewerActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the system bars, so hiding them below leaves no empty gaps.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_video_viewer);

        // Hide the system bars for fullscreen playback.
        Window window = getWindow();
        new WindowInsetsControllerCompat(window, window.getDecorView())
                .hide(WindowInsetsCompat.Type.systemBars());

        String url = getIntent().getStringExtra(EXTRA_URL);
        // Closes at once on a null or empty URL instead of showing a blank player.
        if (url == null || url.isEmpty()) {
            finish();
            return;
        }

        VideoView video = findViewById(R.id.video);
        View progress = findViewById(R.id.progress);

        MediaController controller = new MediaController(this);
        // Anchored to the video so the playback controls appear over it.
        controller.setAnchorView(video);
        video.setMediaController(controller);

        video.setVideoURI(Uri.parse(url));
        // Playback starts only after the video is prepared, and the progress view is hidden at
        // that moment.
        video.setOnPreparedListener(mp -> {
            progress.setVisibility(View.GONE);
            video.start();
        });
        video.setOnErrorListener((mp, what, extra) -> {
            // Returning false leaves the error handling to VideoView itself.
            progress.setVisibility(View.GONE);
            return false;
        });

        // The close button ends the activity, which stops playback.
        findViewById(R.id.close).setOnClickListener(v -> finish());
    }
}
