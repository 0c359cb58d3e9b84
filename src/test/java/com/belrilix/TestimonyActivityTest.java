/*
 * Tests the testimony list screen: the paged RecyclerView of testimonies and taps that open the
 * details screen or the add form. It also covers the navigation drawer with its grid of links, the
 * floating menu, the new-notification badge and the offline error page. start() stores the
 * dashboard before building the activity, so the dashboard data is already saved when the screen
 * sets up. count() returns -1 while no adapter is attached, so polling a count before the first
 * load does not throw.
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrilix.activities.AddTestimonyActivity;
import com.belrilix.activities.BrowserActivity;
import com.belrilix.activities.NotificationActivity;
import com.belrilix.activities.TestimonyActivity;
import com.belrilix.activities.TestimonyDetailsActivity;
import com.belrilix.models.Testimony;
import com.belrilix.others.Helper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class TestimonyActivityTest extends AppTestBase {

    private static TestimonyActivity start() throws Exception {
        // The dashboard is stored first because the screen is built straight after.
        storeDashboard();
        return Robolectric.buildActivity(TestimonyActivity.class).setup().get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.recyclerView);
    }

    private static int count(Activity a) {
        RecyclerView.Adapter<?> adapter = list(a).getAdapter();
        // -1 marks a missing adapter, which is different from an adapter with no rows.
        return adapter == null ? -1 : adapter.getItemCount();
    }

    private static String started(Activity a) {
        // Consumes the next started intent; this throws if nothing was started.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void listsTestimoniesAndOpensDetailsAndForm() throws Exception {
        TestimonyActivity a = start();
        // The first page holds 20 rows, and the progress bar is hidden once they are shown.
        waitFor(() -> count(a) == 20);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar).getVisibility());

        // The row at position 1 shows "Business growth"; its tap passes a Testimony with id 21
        // under the TESTIMONY extra.
        View row = list(a).findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Business growth", ((TextView) row.findViewById(R.id.title)).getText().toString());
        row.performClick();
        Intent details = shadowOf(a).getNextStartedActivity();
        assertEquals(TestimonyDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(21, ((Testimony) details.getParcelableExtra("TESTIMONY")).getId());

        ((ViewGroup) a.findViewById(R.id.main_content)).getChildAt(0).performClick();
        assertEquals(AddTestimonyActivity.class.getName(), started(a));
    }

    @Test
    public void scrollingToTheEndAppendsThePageAndRefreshStartsOver() throws Exception {
        TestimonyActivity a = start();
        waitFor(() -> count(a) == 20);
        list(a).scrollBy(0, 100000);
        // the scroll to the appended rows may ask once more (an empty page): let it finish
        waitFor(() -> count(a) == 22 && a.findViewById(R.id.loading).getVisibility() == View.INVISIBLE);
        // The fab_menu button stays visible after the list has scrolled.
        assertEquals(View.VISIBLE, a.findViewById(R.id.fab_menu).getVisibility());
        // Halting the scroll stops it from asking for another page while the refresh below runs.
        list(a).stopScroll();

        SwipeRefreshLayout refresh = a.findViewById(R.id.swipe_refresh_layout);
        // The listener is read from SwipeRefreshLayout's private mListener field, so onRefresh()
        // runs as a pull would.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // The refresh goes back to a single first page of 20 rows and clears the refreshing state.
        waitFor(() -> count(a) == 20 && !refresh.isRefreshing());
    }

    @Test
    public void drawerBadgeAndFloatMenu() throws Exception {
        TestimonyActivity a = start();
        // At this point LAST_NOTIFY has not been set to the dashboard's lastNotificationId, and
        // the badge is shown.
        assertEquals(View.VISIBLE, a.findViewById(R.id.notify_new).getVisibility());

        a.findViewById(R.id.leftView).performClick();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 50; i++) { // no frames are drawn, so run the slide by hand
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        JsonObject dash = JsonParser.parseString(get("Dashboard/GetDashboardData")).getAsJsonObject();
        ((GridView) a.findViewById(R.id.gridView)).performItemClick(null, 5, 5);
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals(dash.get("privacyPolicyUrl").getAsString(), privacy.getStringExtra("url"));

        a.findViewById(R.id.fab_menu).performClick();
        View fabMenu = a.findViewById(R.id.fab_menu_view);
        assertEquals(View.VISIBLE, fabMenu.getVisibility());
        ((ViewGroup) ((ViewGroup) fabMenu).getChildAt(0)).getChildAt(4).performClick();
        assertEquals(NotificationActivity.class.getName(), started(a));
        // A second tap hides the menu; its hide animation has fillAfter false, so the view is not
        // kept in its animated state.
        a.findViewById(R.id.fab_menu).performClick();
        assertEquals(View.INVISIBLE, fabMenu.getVisibility());
        assertFalse(fabMenu.getAnimation().getFillAfter());

        // With LAST_NOTIFY equal to the dashboard's lastNotificationId, a newly built screen hides
        // the badge.
        Helper.savePreference(context(), "LAST_NOTIFY", dash.get("lastNotificationId").getAsString());
        Activity seen = Robolectric.buildActivity(TestimonyActivity.class).setup().get();
        assertEquals(View.INVISIBLE, seen.findViewById(R.id.notify_new).getVisibility());
    }

    @Test
    public void offlineShowsTheErrorPageAndAsksNothing() throws Exception {
        goOffline();
        TestimonyActivity a = start();
        // After a second of idle time offline, the error page is visible, the main content is
        // hidden and no adapter was ever set.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, a.findViewById(R.id.connection_error).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.main_content).getVisibility());
        assertNull(list(a).getAdapter());
    }
}
