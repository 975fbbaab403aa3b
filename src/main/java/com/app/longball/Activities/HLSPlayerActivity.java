/*
 * Builds its layout in code: a video view in a frame, full width and centred, with media controls
 * anchored to it. It then starts playing the URI carried by the launching intent straight away.
 */
package com.app.longball.Activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.app.longball.R;

/**
 * Plays the HLS stream at the intent's data URL, for video links of any other video_type.
 */
public class HLSPlayerActivity extends AppCompatActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Slides the screen in; onBackPressed plays the reverse pair when leaving.
        overridePendingTransition(R.anim.left_in, R.anim.left_out);
        FrameLayout frame = new FrameLayout(this);
        videoView = new VideoView(this);
        // WRAP_CONTENT height with CENTER gravity keeps the video vertically centred, with empty
        // space above and below.
        frame.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(frame);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setVideoURI(getIntent().getData());
        videoView.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the exit slide replaces the default transition of the
        // finishing activity.
        overridePendingTransition(R.anim.right_in, R.anim.right_out);
    }
}
