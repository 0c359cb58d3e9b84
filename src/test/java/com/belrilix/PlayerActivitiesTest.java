/*
 * Checks the two video screens against the live stream id stored in the LIVE_ID preference.
 * FullScrrenActivity uses the androidyoutubeplayer view, and VideoActivity uses the YouTube player
 * view with its initialization callbacks. Each test saves LIVE_ID before building the activity,
 * then idles the main looper so the player is ready before its video id is asserted. The tests
 * also cover orientation and system-bar flags, leaving full screen, a restored player and the
 * recoverable-error dialog with its retry.
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;

import com.belrilix.activities.FullScrrenActivity;
import com.belrilix.activities.MainActivity;
import com.belrilix.activities.VideoActivity;
import com.belrilix.others.Helper;
import com.google.android.youtube.player.YouTubeInitializationResult;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlayerActivitiesTest extends AppTestBase {

    @Test
    public void fullScreenPlaysLiveIdInLandscapeAndLeavingOpensMain() {
        Helper.savePreference(context(), "LIVE_ID", "liveVid01");
        ActivityController<FullScrrenActivity> screen = Robolectric.buildActivity(FullScrrenActivity.class).setup();
        FullScrrenActivity activity = screen.get();
        // Idling runs posted work so the player has cued the stored id before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView view =
                activity.findViewById(R.id.youtube_view);
        assertEquals("liveVid01", view.getPlayer().getVideoId());
        assertTrue(view.isFullScreen());
        int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Both flags must be set: the status bar and the navigation bar are both hidden.
        assertTrue((ui & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0 && (ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        // Toggling out of full screen leaves the screen: it must start MainActivity and finish
        // this activity.
        view.toggleFullScreen();
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // Entering again asks for landscape and hides the system bars.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Orientation was set to portrait just before, so this assertion proves the toggle asked
        // for landscape again rather than finding a leftover value.
        view.toggleFullScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        ui = activity.getWindow().getDecorView().getSystemUiVisibility();
        assertTrue((ui & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0 && (ui & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);

        // the player is released with the screen: its controls reach this screen no more
        screen.pause().stop().destroy();
        // After destroy the toggle starts nothing, so the next started activity is null.
        view.toggleFullScreen();
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void videoActivityCuesStoredLiveIdOnFreshStart() {
        Helper.savePreference(context(), "LIVE_ID", "liveVid02");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.youtube.player.YouTubePlayerView view = activity.findViewById(R.id.youtube_view);
        assertEquals("liveVid02", view.getPlayer().getVideoId());

        // A restored player keeps its own state: nothing is cued.
        com.google.android.youtube.player.YouTubePlayer restored = new com.google.android.youtube.player.YouTubePlayer();
        // A fresh player passed with wasRestored set to true must come back with no video id cued.
        activity.onInitializationSuccess(view, restored, true);
        assertNull(restored.getVideoId());
    }

    @Test
    public void recoverableInitErrorShowsDialogAndResultRetries() {
        Helper.savePreference(context(), "LIVE_ID", "liveVid03");
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        com.google.android.youtube.player.YouTubePlayerView view = activity.findViewById(R.id.youtube_view);
        com.google.android.youtube.player.YouTubePlayer first = view.getPlayer();

        // INTERNAL_ERROR must show no dialog, so the latest dialog is still null; SERVICE_MISSING
        // below must show one.
        activity.onInitializationFailure(view, YouTubeInitializationResult.INTERNAL_ERROR);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        activity.onInitializationFailure(view, YouTubeInitializationResult.SERVICE_MISSING);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button leads to an activity started for a result; that request's intent is
        // kept so a result can be fed back.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult store = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(store);

        // Delivering RESULT_OK for that request must build a new player, not the same object as
        // first, which cues the stored id again.
        shadowOf(activity).receiveResult(store.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(first, view.getPlayer());
        assertEquals("liveVid03", view.getPlayer().getVideoId());
    }
}
