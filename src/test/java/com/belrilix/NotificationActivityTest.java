/*
 * Drives NotificationActivity under Robolectric against the served test data. Each test builds the
 * screen with start(), then uses the inherited waitFor to poll until the RecyclerView adapter
 * reaches an expected row count (read through count()). It then checks the empty, progress and
 * error views, the LAST_NOTIFY preference and the intent a tapped row starts. serve(...) edits the
 * data the screen will receive and goOffline() cuts the network, so both run before start().
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrilix.activities.AnnouncementDetailsActivity;
import com.belrilix.activities.NotificationActivity;
import com.belrilix.others.Helper;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;


public class NotificationActivityTest extends AppTestBase {

    /**
     * Runs the full create, start and resume setup; rows arrive later, so callers wait for a count
     * instead of reading it at once.
     */
    private static NotificationActivity start() {
        return Robolectric.buildActivity(NotificationActivity.class).setup().get();
    }

    /**
     * Has no null check on the adapter, so it needs the adapter to be attached already;
     * getAdapter() returning null would throw here.
     */
    private static int count(NotificationActivity a) {
        return ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount();
    }

    @Test
    public void listsNotificationsStoresLastAndTapOpensAnnouncementById() {
        NotificationActivity a = start();
        // The default data yields five rows; after they appear, the stored last id and the hidden
        // empty-list view are checked.
        waitFor(() -> count(a) == 5);
        assertEquals("25", Helper.getPreference(context(), "LAST_NOTIFY"));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.no_notification).getVisibility());

        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Position 1 is the second row; its tap must start AnnouncementDetailsActivity with that
        // row's id, "24", in the NOTIFICATION extra.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(AnnouncementDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("24", intent.getStringExtra("NOTIFICATION"));
    }

    @Test
    public void emptyListShowsNoNotification() throws Exception {
        // An empty notifications array gives no rows to count, so the test waits for the progress
        // bar to hide instead.
        serve(data -> data.add("notifications", new JsonArray()));
        NotificationActivity a = start();
        waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_notification).getVisibility());
        // With no rows nothing is stored, so LAST_NOTIFY reads back as an empty string.
        assertEquals("", Helper.getPreference(context(), "LAST_NOTIFY"));
    }

    @Test
    public void scrollingNearTheEndAppendsNextPage() throws Exception {
        // One notification per announcement: 25, so a second page exists.
        serve(data -> {
            // Builds one notification per announcement, copying its id, title and date, so the
            // notification list is as long as the announcement list.
            JsonArray all = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("announcements")) {
                JsonObject n = new JsonObject();
                n.addProperty("id", e.getAsJsonObject().get("id").getAsString());
                n.add("title", e.getAsJsonObject().get("title"));
                n.add("date", e.getAsJsonObject().get("date"));
                all.add(n);
            }
            data.add("notifications", all);
        });
        NotificationActivity a = start();
        // The first page holds 20 rows; scrolling far past the end requests the rest, bringing the
        // total to 25 (20 + 5).
        waitFor(() -> count(a) == 20);
        RecyclerView list = a.findViewById(R.id.recyclerView);
        list.scrollBy(0, 100000);
        waitFor(() -> count(a) == 25);
        // Two seconds of main-looper time lets the appended rows lay out before position 20, the
        // first row of the second page, is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View row = list.findViewHolderForAdapterPosition(20).itemView;
        assertEquals("Midweek prayer meeting", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("25", Helper.getPreference(context(), "LAST_NOTIFY"));

        // a pull while the next page loads drops that page and starts over
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_layout);
        // The refresh listener is read from SwipeRefreshLayout's private mListener field, so
        // onRefresh() runs as a pull would, without touch events.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        refresh.onRefresh();
        waitFor(() -> count(a) == 20);
        // Clearing LAST_NOTIFY makes a marker: it turns non-empty again only when a load
        // completes, which the wait below detects.
        Helper.deleteFromPreference(context(), "LAST_NOTIFY");
        list.scrollBy(0, 100000);
        // Refreshing right after the scroll makes the refresh land while the next page is still
        // being fetched.
        refresh.onRefresh();
        waitFor(() -> !Helper.getPreference(context(), "LAST_NOTIFY").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a further second of idle time the count must still be 20, so the stale second page
        // was not appended after the refresh.
        assertEquals(20, count(a));
        assertEquals("25", Helper.getPreference(context(), "LAST_NOTIFY"));
    }

    @Test
    public void offlineStartLoadsOnceTheConnectionReturns() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The online NetworkInfo is kept before going offline so it can be put back later.
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        NotificationActivity a = start();
        assertEquals(View.VISIBLE, a.findViewById(R.id.connection_error).getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        // Restoring the network alone does nothing visible; this CONNECTIVITY_ACTION broadcast is
        // what makes the screen load its five rows.
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> count(a) == 5);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.main_content).getVisibility());
    }
}
