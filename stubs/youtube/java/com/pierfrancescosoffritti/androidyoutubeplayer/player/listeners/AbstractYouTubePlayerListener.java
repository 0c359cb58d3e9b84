package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

/**
 * Stand-in for the android-youtube-player library's AbstractYouTubePlayerListener: player events
 * with empty bodies, to override the one needed.
 */
public abstract class AbstractYouTubePlayerListener {

    /** The player can take a video now. */
    public void onReady() {
    }
}
