/*
 * Drives SplashActivity against the served dashboard. The screen loads the dashboard, stores parts
 * of it in preferences and then opens WelcomeActivity, or MainActivity on a later launch. Helpers
 * start a screen, wait for its next started intent with next(), read the snackbar text with
 * snack(), and set the dashboard's forceUpdate and appVersion through serveDashboard().
 * Preferences carry over between start() calls within a test, and the second launch in the first
 * test depends on this.
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrilix.activities.MainActivity;
import com.belrilix.activities.SplashActivity;
import com.belrilix.activities.WelcomeActivity;
import com.belrilix.others.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;



/** Startup, force update and connectivity, through SplashActivity. */
public class SplashActivityTest extends AppTestBase {

    private static SplashActivity start() {
        // Runs the full setup, so the dashboard request is already under way when this returns.
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Waits until the splash screen opens its next screen and returns that intent. */
    private static Intent next(Activity splash) {
        // Peeking waits without consuming; the get below consumes the intent, so a later call sees
        // only a newer one.
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return shadowOf(splash).getNextStartedActivity();
    }

    private static String snack(Activity activity) {
        TextView text = activity.findViewById(R.id.snackbar_text);
        // Returns null while no snackbar is shown, which is what the waits poll on.
        return text == null ? null : text.getText().toString();
    }

    private void serveDashboard(boolean forceUpdate, String appVersion) throws Exception {
        // Edits the dashboard object in the served data, so it must run before the screen is
        // started.
        serve(d -> {
            d.getAsJsonObject("dashboard").addProperty("forceUpdate", forceUpdate);
            d.getAsJsonObject("dashboard").addProperty("appVersion", appVersion);
        });
    }

    @Test
    public void startupStoresDataAndOpensWelcomeThenMain() throws Exception {
        SplashActivity splash = start();
        assertEquals(WelcomeActivity.class.getName(), next(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // DASH_CONTENT must hold the dashboard response text exactly as it is served.
        assertEquals(get("Dashboard/GetDashboardData"), Helper.getPreference(context(), "DASH_CONTENT"));
        assertEquals("local-token-1", Helper.getPreference(context(), "AUTH"));
        // last path segment of https://www.youtube.com/embed/Xq3Lk9Tz2Ab
        assertEquals("Xq3Lk9Tz2Ab", Helper.getPreference(context(), "LIVE_ID"));
        assertEquals("Sunday Service Live", Helper.getPreference(context(), "LIVE_TITLE"));

        // the first launch set FRESHER, so the next one goes to MainActivity
        Intent main = next(start());
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The FULL extra must be set to true on the intent that opens MainActivity.
        assertTrue(main.getBooleanExtra("FULL", false));
    }

    @Test
    public void emptyOrBadDashboardShowsConnectionErrorAndRetryAsksAgain() throws Exception {
        // With the backend stopped the request fails, and the screen shows "Connection error"
        // without a Retry assertion.
        backend.stop();
        SplashActivity noAnswer = start();
        waitFor(() -> snack(noAnswer) != null);
        assertEquals("Connection error", snack(noAnswer));

        // A dashboard that is a string rather than an object must give the same error, now with a
        // Retry action.
        serve(d -> d.addProperty("dashboard", "not a dashboard"));
        SplashActivity splash = start();
        waitFor(() -> snack(splash) != null);
        assertEquals("Connection error", snack(splash));
        assertEquals("Retry", ((TextView) splash.findViewById(R.id.snackbar_action)).getText().toString());

        // An empty edit serves the unmodified data, so the Retry tap below loads it and opens
        // WelcomeActivity.
        serve(d -> { });
        splash.findViewById(R.id.snackbar_action).performClick();
        assertEquals(WelcomeActivity.class.getName(), next(splash).getComponent().getClassName());
    }

    @Test
    public void forceUpdateCoversScreenUnlessVersionIs117() throws Exception {
        // With forceUpdate set and appVersion 1.16, startup must show a popup as wide as the
        // display.
        serveDashboard(true, "1.16");
        SplashActivity splash = start();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals(splash.getResources().getDisplayMetrics().widthPixels, popup.getWidth());
        popup.getContentView().findViewById(R.id.update).performClick();
        // the store intent is the only thing started: startup stopped at the popup
        Intent store = shadowOf(splash).getNextStartedActivity();
        // The update button starts a view intent aimed at the com.android.vending package.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("com.android.vending", store.getPackage());

        serveDashboard(true, "1.17");
        // With appVersion 1.17 no popup blocks startup, which reaches WelcomeActivity.
        assertEquals(WelcomeActivity.class.getName(), next(start()).getComponent().getClassName());
    }

    @Test
    public void offlineShowsErrorAndReconnectLoadsAgain() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept so it can be restored after going offline.
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        SplashActivity splash = start();
        waitFor(() -> snack(splash) != null);
        // Being offline gives the distinct message "Internet Connection error", not the dashboard
        // failure text.
        assertEquals("Internet Connection error", snack(splash));

        // The app's ConnectivityReceiver tells the resumed screen, which loads again
        shadowOf(cm).setActiveNetworkInfo(online);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(WelcomeActivity.class.getName(), next(splash).getComponent().getClassName());

        // a connection change while loading runs adds no second load: the next screen opens once
        SplashActivity loading = start();
        // This broadcast arrives while the new screen's first load is running.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // MainActivity is expected because the earlier launch in this test already reached
        // WelcomeActivity.
        assertEquals(MainActivity.class.getName(), next(loading).getComponent().getClassName());
        // Waiting another second of wall-clock time gives a duplicate load the chance to finish;
        // no second intent may appear.
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertNull(shadowOf(loading).getNextStartedActivity());
    }
}
