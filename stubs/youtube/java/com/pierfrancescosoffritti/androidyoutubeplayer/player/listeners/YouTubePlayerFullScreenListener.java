package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

/**
 * Stand-in for the android-youtube-player library's YouTubePlayerFullScreenListener: told when
 * the player view enters or leaves full screen.
 */
public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
