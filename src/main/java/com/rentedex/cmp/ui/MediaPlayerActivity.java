package com.rentedex.cmp.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/** Plays the audio or video the intent's uri names (actions com.rentedex.cmp.cmpaudioplayer and cmpvideoplayer), titled with its file name. */
public class MediaPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("fileName"));
        VideoView player = new VideoView(this);
        player.setMediaController(new MediaController(this));
        setContentView(player);
        player.setVideoURI(getIntent().getParcelableExtra("uri"));
        player.start();
    }
}
