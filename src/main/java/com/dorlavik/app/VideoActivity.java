/*
 * Plays the video at the "videoURL" extra and shows the "sentBy" sender and a formatted "sentTime"
 * in the app bar. init wires the back control, attaches a MediaController anchored to the
 * VideoView and starts playback at once. The back control only finishes the activity.
 */
package com.dorlavik.app;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.franmontiel.localechanger.LocaleChanger;

/**
 * Full-screen player of one video, labelled with its sender and send time.
 */
public class VideoActivity extends AppCompatActivity implements View.OnClickListener {

    VideoView videoView;
    AppCompatImageView imgBack;
    AppCompatTextView txtAppBar;
    AppCompatTextView txtAppBarTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        init();
    }

    private void init() {
        videoView = findViewById(R.id.videoView);
        imgBack = findViewById(R.id.imgBackVideo);
        txtAppBar = findViewById(R.id.txtAppBarVideo);
        txtAppBarTime = findViewById(R.id.txtAppBarTimeVideo);
        imgBack.setOnClickListener(this);
        MediaController mediaController = new MediaController(this);
        // Anchoring to the VideoView positions the play, pause and seek controls over the video
        // area.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoURL")));
        // Called before the video is prepared; VideoView records the request and begins playing
        // once preparation completes.
        videoView.start();
        // Concatenating with "" turns an absent extra into the text "null" instead of passing null
        // to setText.
        txtAppBar.setText("" + getIntent().getStringExtra("sentBy"));
        // "sentTime" is a decimal string of epoch milliseconds, formatted as ImageActivity does.
        txtAppBarTime.setText("" + ImageActivity.getDate(getIntent().getStringExtra("sentTime")));
    }

    @Override
    public void onClick(View view) {
        if (view == imgBack) {
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LocaleChanger.onConfigurationChanged();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleChanger.configureBaseContext(base));
    }
}
