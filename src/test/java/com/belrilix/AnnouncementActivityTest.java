/*
 * Checks AnnouncementActivity's paged list against the back-end replacement: a first page of 20,
 * tapping through to details, loading the next page on scroll, pull-to-refresh resetting to the
 * first page, and the offline error page. list waits until an adapter is set, because the first
 * page arrives from a background request. title reads a row through its view holder, which exists
 * only for rows currently laid out, and the refresh listener is taken from SwipeRefreshLayout's
 * private field so a pull can be fired directly.
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrilix.activities.AnnouncementActivity;
import com.belrilix.activities.AnnouncementDetailsActivity;
import com.belrilix.models.Announcement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

public class AnnouncementActivityTest extends AppTestBase {

    private static RecyclerView list(AnnouncementActivity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    private static String title(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // callers scroll it into view first.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void listsFirstPageAndTapOpensDetails() {
        AnnouncementActivity a = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
        RecyclerView list = list(a);
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar).getVisibility());

        // Row 1 holds "Carol service", which must arrive in the details activity as the
        // ANNOUNCEMENT parcelable extra.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(AnnouncementDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Carol service", ((Announcement) intent.getParcelableExtra("ANNOUNCEMENT")).getTitle());
    }

    @Test
    public void scrollingNearTheEndAppendsNextPageAndRefreshStartsOver() {
        AnnouncementActivity a = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
        RecyclerView list = list(a);
        RecyclerView.Adapter<?> firstPage = list.getAdapter();

        // Scrolling far past the end asks for the next page, which is appended to the same
        // adapter: 20 rows become 25.
        list.scrollBy(0, 100000);
        waitFor(() -> firstPage.getItemCount() == 25);
        // Advancing the clock two seconds runs delayed work such as the scroll settling and the
        // loader hiding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The first item of the page from offset 20 is scrolled into view.
        assertEquals("Midweek prayer meeting", title(list, 20));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.loading).getVisibility());

        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_layout);
        // mListener is a private field of SwipeRefreshLayout; calling it directly skips simulating
        // a drag gesture.
        SwipeRefreshLayout.OnRefreshListener refresh = ReflectionHelpers.getField(swipe, "mListener");
        refresh.onRefresh();
        // A refresh installs a new adapter instead of clearing the old one, so a changed adapter
        // marks the reload.
        waitFor(() -> list.getAdapter() != firstPage);
        assertEquals(20, list.getAdapter().getItemCount());
        assertFalse(swipe.isRefreshing());

        // a pull while the next page loads drops that page and starts over
        RecyclerView.Adapter<?> refreshed = list.getAdapter();
        list.scrollBy(0, 100000);
        refresh.onRefresh();
        waitFor(() -> list.getAdapter() != refreshed);
        // Back to 20 with row 1 from the first page, so the page requested by the scroll was not
        // appended.
        assertEquals(20, list.getAdapter().getItemCount());
        assertEquals("Carol service", title(list, 1));
    }

    @Test
    public void offlineShowsConnectionErrorPage() {
        goOffline();
        AnnouncementActivity a = Robolectric.buildActivity(AnnouncementActivity.class).setup().get();
        // Offline, the error view is shown and the main content is hidden.
        assertEquals(View.VISIBLE, a.findViewById(R.id.connection_error).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.main_content).getVisibility());
        // a pull while offline stops its spinner
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_layout);
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The pull's spinner is turned off even though nothing loads.
        assertFalse(swipe.isRefreshing());
    }
}
