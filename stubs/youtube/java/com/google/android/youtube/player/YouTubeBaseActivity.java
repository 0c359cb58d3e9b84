package com.google.android.youtube.player;

import android.app.Activity;

/**
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity: the plain Activity that
 * screens holding a YouTubePlayerView extend.
 */
public class YouTubeBaseActivity extends Activity {
}
