/*
 * Plays one stored video full screen in landscape. onCreate reads the video id from preferences
 * and starts player setup. When the player reports ready, it loads that video, locks the screen to
 * landscape, registers the full-screen listener and then enters full screen. Leaving full screen
 * ends this screen, and onDestroy releases the player.
 */
package com.belrilix.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.belrilix.R;
import com.belrilix.others.FullScreenHelper;
import com.belrilix.others.Helper;

public class FullScrrenActivity extends AppCompatActivity {
    private YouTubePlayerView youTubeView;
    /**
     * Built when the activity object is constructed, before onCreate sets the content view; only
     * the enter-full-screen callback uses it.
     */
    private FullScreenHelper fullScreenHelper = new FullScreenHelper(this);
    String liveVideoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_scrren);
        youTubeView = findViewById(R.id.youtube_view);
        // The id is read once here and used only later, inside onReady, as the video to load.
        liveVideoId = Helper.getPreference(FullScrrenActivity.this, "LIVE_ID");
        initYouTubePlayerView();


    }

    @Override
    protected void onDestroy() {
        // The player stops with the screen, also when the forced landscape recreates it.
        youTubeView.release();
        super.onDestroy();
    }

    private void initYouTubePlayerView() {
        youTubeView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull final YouTubePlayer initializedYouTubePlayer) {
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {
                        // The video starts at second 0 every time the player becomes ready.
                        initializedYouTubePlayer.loadVideo(liveVideoId, 0);

                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        // The listener is registered before enterFullScreen below, so that this
                        // call's enter event reaches it and the helper's full-screen mode is
                        // applied.
                        addFullScreenListenerToPlayer();

                        youTubeView.enterFullScreen();
                    }
                });
            }
        }, true);
    }

    private void addFullScreenListenerToPlayer() {
        youTubeView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                // Landscape is requested here again, so any later entry into full screen also gets
                // it, not only the first entry from onReady.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                fullScreenHelper.enterFullScreen();
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
                // Leaving full screen opens MainActivity instead of returning to a smaller player,
                // and closes this screen with its player.
                Intent i = new Intent(FullScrrenActivity.this, MainActivity.class);
                startActivity(i);
                finish();
            }
        });
    }
}
