/*
 * Exercises RadioActivity bound to a real RadioService instance. Before each test,
 * registerStreamAndService registers the radio URL as fake media with ShadowMediaPlayer and routes
 * binds to RadioService to that service's binder. The activity and the test therefore share one
 * service, whose playing state and private mediaPlayer the tests read. Tests tap the play icon,
 * run prepare() so the stream finishes preparing, and check the loader, the icon drawable and
 * service.isPlaying(). Other tests cover a stream error with reload, stop, network loss and
 * unbinding on destroy.
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.belrilix.activities.MainActivity;
import com.belrilix.activities.RadioActivity;
import com.belrilix.services.RadioService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

public class RadioActivityTest extends AppTestBase {
    /**
     * The single service the activity binds to, set up again before each test.
     */
    private RadioService service;

    @Before
    public void registerStreamAndService() {
        // In ShadowMediaPlayer, MediaInfo(600000, 500) is a stream lasting 600000 ms whose
        // preparation takes 500 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context().getString(R.string.radio_url)),
                new ShadowMediaPlayer.MediaInfo(600000, 500));
        service = Robolectric.setupService(RadioService.class);
        // Any bindService for this component gets service.onBind(null), so the activity drives the
        // same instance the test inspects.
        shadowOf((Application) context()).setComponentNameAndServiceForBindService(
                new ComponentName(context(), RadioService.class), service.onBind(null));
    }

    private static RadioActivity open() {
        RadioActivity a = Robolectric.buildActivity(RadioActivity.class).setup().get();
        // Idling lets the bind connection callback run before a test taps anything.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void prepare() {
        // One second of looper time is more than the 500 ms preparation delay registered above, so
        // the prepared callback has fired when this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static int icon(RadioActivity a) {
        // Returns the resource id the play icon's background was created from, compared against
        // R.drawable.icon_play or icon_pause.
        return shadowOf(a.findViewById(R.id.play_icon).getBackground()).getCreatedFromResId();
    }

    private static int loader(RadioActivity a) {
        return a.findViewById(R.id.progressBar).getVisibility();
    }

    private static void click(RadioActivity a, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Looks controls up by their visible string rather than an id and taps the first match; if
        // nothing matches, get(0) throws.
        a.getWindow().getDecorView().findViewsWithText(found, a.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void togglePlayLoadsThenPlaysAndSecondTogglePauses() {
        RadioActivity a = open();
        a.findViewById(R.id.play_icon).performClick();
        // Right after the tap the loader shows and the icon is still play, because preparation has
        // not finished.
        assertEquals(View.VISIBLE, loader(a));
        assertEquals(R.drawable.icon_play, icon(a));

        prepare();
        assertEquals(View.INVISIBLE, loader(a));
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.icon_pause, icon(a));

        a.findViewById(R.id.play_icon).performClick();
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.icon_play, icon(a));
    }

    @Test
    public void reloadAfterStreamErrorPreparesAgainAndStopAudioGoesHome() {
        RadioActivity a = open();
        a.findViewById(R.id.play_icon).performClick();
        prepare();
        // The player is read from the service's private mediaPlayer field so its error listener
        // can be fired as if the server died.
        MediaPlayer mp = ReflectionHelpers.getField(service, "mediaPlayer");
        shadowOf(mp).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertFalse(service.isPlaying());
        assertEquals(R.drawable.icon_play, icon(a));

        // Reload shows the loader again, and after another prepare() the stream plays with the
        // pause icon.
        click(a, R.string.reload);
        assertEquals(View.VISIBLE, loader(a));
        prepare();
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.icon_pause, icon(a));

        // Stop must unbind one connection, stop RadioService, set mediaPlayer to null and open
        // MainActivity.
        click(a, R.string.stop);
        assertEquals(1, shadowOf((Application) context()).getUnboundServiceConnections().size());
        assertEquals(RadioService.class.getName(),
                shadowOf((Application) context()).getNextStoppedService().getComponent().getClassName());
        assertFalse(service.isPlaying());
        assertEquals(null, ReflectionHelpers.getField(service, "mediaPlayer"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void networkLossShowsConnectionErrorAndPreparedStreamDoesNotPlay() {
        RadioActivity a = open();
        // The app's ConnectivityReceiver tells the radio screen, which is in front
        goOffline();
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The snackbar's text view is found through the material library's snackbar_text id.
        TextView snack = a.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Connection Error", snack.getText().toString());

        // A tap while offline must not play: after preparation the loader is hidden and the icon
        // stays play.
        a.findViewById(R.id.play_icon).performClick();
        prepare();
        assertFalse(service.isPlaying());
        assertEquals(View.INVISIBLE, loader(a));
        assertEquals(R.drawable.icon_play, icon(a));
    }

    @Test
    public void destroyUnbindsTheServiceAndARecreatedScreenBindsAgain() {
        ActivityController<RadioActivity> screen = Robolectric.buildActivity(RadioActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating destroys the first instance, which unbinds once; the new instance binds again
        // and can still play.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf((Application) context()).getUnboundServiceConnections().size());
        RadioActivity a = screen.get();
        a.findViewById(R.id.play_icon).performClick();
        prepare();
        assertTrue(service.isPlaying());
        assertEquals(R.drawable.icon_pause, icon(a));

        screen.destroy();
        // Destroying the second instance adds its own unbind, for 2 in all.
        assertEquals(2, shadowOf((Application) context()).getUnboundServiceConnections().size());
    }
}
