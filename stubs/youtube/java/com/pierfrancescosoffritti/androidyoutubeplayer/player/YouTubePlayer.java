package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the android-youtube-player library's YouTubePlayer: it plays nothing, it keeps the
 * id of the loaded video and tells its listeners when it is ready.
 */
public class YouTubePlayer {

    private final List<AbstractYouTubePlayerListener> listeners = new ArrayList<>();
    private String videoId;

    public void addListener(AbstractYouTubePlayerListener listener) {
        listeners.add(listener);
    }

    /** Starts the video at startSeconds; the id is kept. */
    public void loadVideo(String videoId, float startSeconds) {
        this.videoId = videoId;
    }

    /** The id of the last loaded video, or null. */
    public String getVideoId() {
        return videoId;
    }

    /** Drops the listeners. */
    public void release() {
        listeners.clear();
    }

    void ready() {
        for (AbstractYouTubePlayerListener listener : new ArrayList<>(listeners)) {
            listener.onReady();
        }
    }
}
