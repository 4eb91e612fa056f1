/*
 * Plays a video starting at a position handed in by the calling activity. On back press it stores
 * the playback position in the static VideoUtil.LAST_SEEK, where the caller can read it after this
 * screen closes.
 */
package com.jaldano.and_drivingsystem.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.jaldano.and_drivingsystem.R;
import com.jaldano.and_drivingsystem.utils.VideoUtil;

public class VideoActivity extends Activity {

    private int position;
    private VideoUtil videoUtil;
    private Uri videoUri;
    public static final int REQUEST_CODE = 1;

    /**
     * Started for a result with REQUEST_CODE, so the caller's onActivityResult runs when the
     * player closes.
     */
    public static void startActivity(Activity context, int position, Uri videoUri) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra("position", position);
        intent.putExtra("videoUri", videoUri);
        context.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        Intent intent = getIntent();
        position = intent.getIntExtra("position", 0);
        videoUri = intent.getParcelableExtra("videoUri");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new player is built on every resume and restarts from the intent's position, which
        // defaults to 0 when the extra is missing.
        videoUtil = new VideoUtil(findViewById(R.id.vlPlayer));
        videoUtil.setUpSurfaceView(this, videoUri);
        videoUtil.start(position);
    }


    @Override
    public void onBackPressed() {
        VideoUtil.LAST_SEEK = videoUtil.getCurrentPosition();
        super.onBackPressed();
    }


}
