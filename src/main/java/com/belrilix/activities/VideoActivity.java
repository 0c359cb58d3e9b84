/*
 * Plays the YouTube video whose id is stored in the LIVE_ID preference. onCreate starts
 * initialising the player view. On success, a newly created player cues the video. On failure, a
 * recovery dialog is shown when the error can be recovered, and returning from that dialog starts
 * initialisation again.
 */
package com.belrilix.activities;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.belrilix.R;
import com.belrilix.others.Helper;

public class VideoActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    private YouTubePlayerView youTubeView;
    private static final int RECOVERY_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        youTubeView = findViewById(R.id.youtube_view);
        youTubeView.initialize("YOUR_YOUTUBE_API_KEY", this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
        // The flag is true when the player was restored; only a new player cues the video, which
        // loads it without starting playback.
        if (!b) {
            youTubePlayer.cueVideo(Helper.getPreference(this,"LIVE_ID"));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // Only recoverable errors get a dialog; any other failure leaves the screen without a
        // player.
        if (youTubeInitializationResult.isUserRecoverableError()) {
            youTubeInitializationResult.getErrorDialog(this, RECOVERY_REQUEST).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from the recovery dialog retries initialisation with the same key and
        // listener.
        if (requestCode == RECOVERY_REQUEST) {
            getYouTubePlayerProvider().initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubeView;
    }
}
