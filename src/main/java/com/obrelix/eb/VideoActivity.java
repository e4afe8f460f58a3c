/*
 * Plays the raw resource company_video as soon as the screen is created, with a MediaController
 * for pause and seek, and records a video view with the tracker.
 */
package com.obrelix.eb;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.obrelix.eb.util.Tracker;

/**
 * Plays the company video.
 */
public class VideoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        VideoView videoView = (VideoView) findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(this));
        // An android.resource URI addresses a packaged resource by its numeric id.
        videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.company_video));
        videoView.start();

        Tracker.getInstance().trackView("video");
    }
}
