package com.google.android.youtube.player;

/**
 * Stand-in for the YouTube Android Player API's YouTubePlayer: it plays nothing, it only keeps
 * the id of the video it was given.
 */
public class YouTubePlayer {

    private String videoId;

    /** Something that can initialise a player, such as YouTubePlayerView. */
    public interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /** Told when a player is ready, or when it could not be set up. */
    public interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    /** Loads the video's thumbnail without playing it; the id is kept. */
    public void cueVideo(String videoId) {
        this.videoId = videoId;
    }

    /** The id of the last cued video, or null. */
    public String getVideoId() {
        return videoId;
    }
}
