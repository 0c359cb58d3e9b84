/*
 * Exercises MainActivity, the home screen, under Robolectric: dashboard cards and the theme popup,
 * the live-stream header and its refresh, sharing, the stream-change broadcast, the drawer grid,
 * the float menu and back handling. Before each test the stored dashboard is written, and start
 * stores LIVE_ID and LIVE_TITLE before building the activity, so the screen reads them at
 * creation. Tests that need a different server answer change it with serve and then call the
 * refresh listener taken from SwipeRefreshLayout's private mListener, as no swipe gesture is
 * simulated. Started screens are checked through the shadow's next started intent.
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrilix.activities.AnnouncementActivity;
import com.belrilix.activities.BrowserActivity;
import com.belrilix.activities.ExploreActivity;
import com.belrilix.activities.FullScrrenActivity;
import com.belrilix.activities.MainActivity;
import com.belrilix.activities.NotificationActivity;
import com.belrilix.activities.RadioActivity;
import com.belrilix.activities.TestimonyActivity;
import com.belrilix.others.Helper;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

public class MainActivityTest extends AppTestBase {

    /**
     * Runs before each test so start() finds dashboard content; the test without a theme stores
     * its own edited copy afterwards.
     */
    @Before
    public void storeData() throws Exception {
        storeDashboard();
    }

    /** Builds the home screen with LIVE_ID/LIVE_TITLE stored as SplashActivity stores them. */
    private static MainActivity start(String liveId, String liveTitle, boolean full) {
        // Empty id and title give the no-stream header; a non-empty id makes the header play that
        // video.
        Helper.savePreference(context(), "LIVE_ID", liveId);
        Helper.savePreference(context(), "LIVE_TITLE", liveTitle);
        Intent intent = new Intent(context(), MainActivity.class);
        if (full) intent.putExtra("FULL", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static View card(MainActivity a, int position) {
        RecyclerView cards = a.findViewById(R.id.recyclerView);
        // tall enough that every card is laid out
        cards.measure(View.MeasureSpec.makeMeasureSpec(cards.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        cards.layout(0, 0, cards.getWidth(), 5000);
        // Without the forced measure and layout above, holders for the lower cards would be null
        // and the itemView lookup would throw.
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the drawer's slide; Robolectric draws no frames, and a frame's draw is what moves it. */
    private static void settle(DrawerLayout drawer) {
        // Fifty 20 ms steps give the slide one simulated second; each computeScroll lets the
        // drawer's drag helper continue settling by the time that has passed.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            drawer.computeScroll();
        }
        // A final idle runs anything posted as the slide finishes.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int shown(Activity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    private static Intent opened(Activity a, Class<?> screen) {
        // getNextStartedActivity removes the intent from the queue, so successive taps in a loop
        // each check only their own screen.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /**
     * Leaving means both starting an intent with CATEGORY_HOME and finishing the activity, not
     * just finishing.
     */
    private static void assertLeftHome(Activity a) {
        Intent home = shadowOf(a).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(a.isFinishing());
    }

    private static String sharedText(Activity a) {
        a.findViewById(R.id.share).performClick();
        // Share goes through a chooser, so the ACTION_SEND intent is unwrapped from EXTRA_INTENT
        // before its text is read.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** The cards of the stored dashboard, the badge for an unseen notification, card taps. */
    @Test
    public void homeCardsShowTheDashboardAndOpenTheirScreens() {
        // The three cards come from the stored dashboard in this order: theme, testimonies,
        // announcements.
        MainActivity a = start("", "", false);
        RecyclerView cards = a.findViewById(R.id.recyclerView);
        assertEquals(3, cards.getAdapter().getItemCount());
        View theme = card(a, 0), testimonies = card(a, 1), announcements = card(a, 2);
        assertEquals("Theme Of The Month", text(theme, R.id.title));
        assertEquals("December 2026 - Year of Fruitfulness", text(theme, R.id.subtitle));
        assertEquals("John 15:5 - I am the vine, ye are the branches.", text(theme, R.id.extra));
        assertEquals("Testimonies", text(testimonies, R.id.title));
        assertEquals("Read what God has done for our members", text(testimonies, R.id.subtitle));
        // A card without extra text hides that line with GONE, while the theme card shows its
        // verse there.
        assertEquals(View.GONE, testimonies.findViewById(R.id.extra).getVisibility());
        assertEquals("Announcements", text(announcements, R.id.title));
        assertEquals("News and events from the church", text(announcements, R.id.subtitle));
        // The badge is VISIBLE here; the next test stores LAST_NOTIFY as 25 and expects it
        // INVISIBLE.
        assertEquals(View.VISIBLE, shown(a, R.id.notify_new));

        // Each tap is checked at once because opened() consumes the intent it reads.
        testimonies.performClick();
        opened(a, TestimonyActivity.class);
        announcements.performClick();
        opened(a, AnnouncementActivity.class);
    }

    /** Without a theme of the month: two cards that still open their own screens; seen badge hides. */
    @Test
    public void homeWithoutThemeAndWithLastNotificationSeen() throws Exception {
        // The dashboard JSON for that path is parsed, and dropping themeOfTheMonth before storing
        // it as DASH_CONTENT gives the two-card case.
        JSONObject dashboard = new JSONObject(get("Dashboard/GetDashboardData"));
        dashboard.remove("themeOfTheMonth");
        Helper.savePreference(context(), "DASH_CONTENT", dashboard.toString());
        // With 25 stored as the last notification seen, the test expects the badge hidden rather
        // than removed.
        Helper.savePreference(context(), "LAST_NOTIFY", "25");
        MainActivity a = start("", "", false);
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        assertEquals("Testimonies", text(card(a, 0), R.id.title));
        assertEquals(View.INVISIBLE, shown(a, R.id.notify_new));

        // Positions shift by one without the theme: card 0 is testimonies, card 1 announcements,
        // each still opening its own screen.
        card(a, 0).performClick();
        opened(a, TestimonyActivity.class);
        card(a, 1).performClick();
        opened(a, AnnouncementActivity.class);
    }

    /** The theme card opens the popup with title, theme, verse and books; Close dismisses it. */
    @Test
    public void themeCardShowsPopupWithBooksOfTheMonth() {
        MainActivity a = start("", "", false);
        // The theme card opens a PopupWindow rather than another screen; the application shadow
        // keeps the latest one shown.
        card(a, 0).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("Theme of the month", text(content, R.id.month));
        assertEquals("Year of Fruitfulness", text(content, R.id.theme));
        assertEquals("John 15:5 - I am the vine, ye are the branches.", text(content, R.id.verse));
        RecyclerView booksView = content.findViewById(R.id.booksView);
        RecyclerView.Adapter books = booksView.getAdapter();
        assertEquals(3, books.getItemCount());
        // Drives the books adapter by hand, creating a holder of view type 0 and binding position
        // 1, instead of relying on the popup's layout.
        RecyclerView.ViewHolder row = books.createViewHolder(booksView, 0);
        books.bindViewHolder(row, 1);
        assertEquals("The Praying Family", text(row.itemView, R.id.title));
        assertEquals("Samuel Okon", text(row.itemView, R.id.author));

        ArrayList<View> close = new ArrayList<>();
        // The Close control is found by the text of the close string resource, not by id.
        content.findViewsWithText(close, a.getString(R.string.close), View.FIND_VIEWS_WITH_TEXT);
        close.get(0).performClick();
        assertFalse(popup.isShowing());
    }

    /** A stored LIVE_ID plays with share shown; full screen opens from the control, or on ready with FULL. */
    @Test
    public void liveHeaderPlaysStoredStreamAndGoesFullScreen() {
        // A stored LIVE_ID goes into the player and the title view, hides no_live_stream and shows
        // share; radio is INVISIBLE, so it keeps its space.
        MainActivity a = start("Kp7Rt2Wq9Zx", "Evening Prayer", false);
        YouTubePlayerView player = a.findViewById(R.id.youtube_view);
        assertEquals("Kp7Rt2Wq9Zx", player.getPlayer().getVideoId());
        assertEquals("Evening Prayer", text(a.getWindow().getDecorView(), R.id.title));
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, shown(a, R.id.no_live_stream));
        assertEquals(View.VISIBLE, shown(a, R.id.share));
        assertEquals(View.INVISIBLE, shown(a, R.id.radio));
        // Without FULL nothing starts by itself; full screen opens only through the player's
        // toggle.
        assertNull(shadowOf(a).getNextStartedActivity());
        player.toggleFullScreen();
        opened(a, FullScrrenActivity.class);

        // Built with FULL, this screen starts FullScrrenActivity by itself once its player is
        // ready.
        MainActivity full = start("Kp7Rt2Wq9Zx", "Evening Prayer", true);
        opened(full, FullScrrenActivity.class);
        // a refresh that finds a stream loads it into the same player; full screen does not open again
        YouTubePlayerView fullPlayer = full.findViewById(R.id.youtube_view);
        com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer first = fullPlayer.getPlayer();
        SwipeRefreshLayout swipe = full.findViewById(R.id.swipe_refresh_layout);
        // mListener is SwipeRefreshLayout's private refresh listener; calling it runs the screen's
        // refresh without a swipe.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // assertSame shows the refresh keeps the existing player instance and only loads the new
        // id into it.
        assertSame(first, fullPlayer.getPlayer());
        assertEquals("Xq3Lk9Tz2Ab", first.getVideoId());
        assertEquals("Sunday Service Live", text(full.getWindow().getDecorView(), R.id.title));
        // FULL acted once: a stream found by refresh starts no second full-screen activity.
        assertNull(shadowOf(full).getNextStartedActivity());
    }

    /** A refresh loads the changed stream into the refreshing screen's own player, not the home ready last. */
    @Test
    public void refreshLoadsTheNewStreamIntoItsOwnPlayer() throws Exception {
        // A second home is built on the same stored stream so that the refresh result must land in
        // the first screen's player, not the newer one's.
        MainActivity first = start("Bb7RiverQ9z", "Easter Vigil Broadcast", false);
        start("Bb7RiverQ9z", "Easter Vigil Broadcast", false);
        // serve edits the livestream part of the next answer, here its embed url; the asserted id
        // is that url's last path segment.
        serve(data -> data.getAsJsonObject("livestream")
                .addProperty("liveStreamingUrl", "https://www.youtube.com/embed/Cc4PalmW2x"));
        SwipeRefreshLayout swipe = first.findViewById(R.id.swipe_refresh_layout);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        YouTubePlayerView player = first.findViewById(R.id.youtube_view);
        assertEquals("Cc4PalmW2x", player.getPlayer().getVideoId());
    }

    /** Offline: the connection error shows, and a pull stops its spinner at once. */
    @Test
    public void offlineShowsTheErrorAndAPullStopsAtOnce() {
        // goOffline runs before start, so the screen has no connection from creation.
        goOffline();
        MainActivity a = start("", "", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Internet connection error", text(a.getWindow().getDecorView(), R.id.snackbar_text));
        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_layout);
        // The spinner is turned on by hand first, so the check after onRefresh shows the offline
        // refresh turns it off at once, with no looper run in between.
        swipe.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        assertFalse(swipe.isRefreshing());
    }

    /** Without a stream: radio header and shortcut; pull to refresh fetches and plays the live stream. */
    @Test
    public void noLiveStreamShowsRadioUntilRefreshFindsStream() throws Exception {
        MainActivity a = start("", "", false);
        // With empty live values the player is GONE and the no-stream text takes its place; share
        // stays INVISIBLE as there is nothing to share.
        YouTubePlayerView player = a.findViewById(R.id.youtube_view);
        assertEquals(View.GONE, player.getVisibility());
        assertEquals(View.VISIBLE, shown(a, R.id.no_live_stream));
        assertEquals(View.INVISIBLE, shown(a, R.id.share));
        assertEquals(a.getString(R.string.no_live_stream), text(a.getWindow().getDecorView(), R.id.featured_video));
        // The radio shortcut, shown while there is no stream, opens RadioActivity.
        a.findViewById(R.id.radio).performClick();
        opened(a, RadioActivity.class);

        SwipeRefreshLayout swipe = a.findViewById(R.id.swipe_refresh_layout);
        // The same private listener, read through plain reflection and reused for the second
        // refresh below.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Right after onRefresh the spinner is still on; the fetch finishes later, and the wait
        // ends once the player holds the fetched id.
        assertTrue(swipe.isRefreshing());
        waitFor(() -> player.getPlayer() != null && "Xq3Lk9Tz2Ab".equals(player.getPlayer().getVideoId()));
        assertFalse(swipe.isRefreshing());
        assertEquals(View.VISIBLE, player.getVisibility());
        assertEquals(View.GONE, shown(a, R.id.no_live_stream));
        assertEquals(View.VISIBLE, shown(a, R.id.share));
        assertEquals("Sunday Service Live", text(a.getWindow().getDecorView(), R.id.title));

        // an answer with status false leaves the stream, and what share sends, as they were
        serve(data -> data.getAsJsonObject("livestream").addProperty("status", false));
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // Share still sends the stream from the first refresh: title, then " :", then a watch link
        // ending in the video id.
        assertEquals("Sunday Service Live :https://www.youtube.com/watch?v=Xq3Lk9Tz2Ab", sharedText(a));
    }

    /** Share sends the live video; a LIVE_ID/LIVE_TITLE broadcast to mReceiver switches player and share. */
    @Test
    public void shareSendsLiveVideoAndBroadcastSwitchesIt() {
        MainActivity a = start("Kp7Rt2Wq9Zx", "Evening Prayer", false);
        // For the stored stream the text is "Evening Prayer", then " :", then a watch link ending
        // in Kp7Rt2Wq9Zx.
        assertEquals("Evening Prayer :https://www.youtube.com/watch?v=Kp7Rt2Wq9Zx", sharedText(a));

        // The broadcast carries the new id and title in the same LIVE_ID and LIVE_TITLE extras
        // that start stores; idling the looper delivers it to the receiver.
        context().sendBroadcast(new Intent(MainActivity.LIVE_STREAM_ACTION)
                .putExtra("LIVE_ID", "Mn4Bv8Cx1Lq").putExtra("LIVE_TITLE", "Night Vigil"));
        shadowOf(Looper.getMainLooper()).idle();
        YouTubePlayerView player = a.findViewById(R.id.youtube_view);
        // Both the player and the next share switch to the broadcast values.
        assertEquals("Mn4Bv8Cx1Lq", player.getPlayer().getVideoId());
        assertEquals("Night Vigil :https://www.youtube.com/watch?v=Mn4Bv8Cx1Lq", sharedText(a));
    }

    /** Each drawer cell, in the adapter's order, opens the screen of the switch with its url and title. */
    @Test
    public void drawerCellsOpenTheirScreens() {
        MainActivity a = start("", "", false);
        GridView grid = a.findViewById(R.id.gridView);
        String pages = "http://localhost:8089/pages/";
        // Each row: label, screen, url extra and title extra, null where the screen gets neither;
        // the browser titles are the labels in upper case.
        Object[][] cells = {
                {"Downloads", BrowserActivity.class, pages + "downloads", "DOWNLOADS"},
                {"Radio", RadioActivity.class, null, null},
                {"Testimonies", TestimonyActivity.class, null, null},
                {"Bookstore", BrowserActivity.class, pages + "bookstore", "BOOKSTORE"},
                {"Announcements", AnnouncementActivity.class, null, null},
                {"Privacy Policy", BrowserActivity.class, pages + "privacy", "PRIVACY POLICY"},
                {"Explore", ExploreActivity.class, null, null},
                {"Online Giving", BrowserActivity.class, pages + "giving", "ONLINE GIVING"}};
        assertEquals(cells.length, grid.getAdapter().getCount());
        for (int i = 0; i < cells.length; i++) {
            // getView with no convertView builds a fresh cell each time, so the grid needs no
            // layout pass.
            View cell = grid.getAdapter().getView(i, null, grid);
            assertEquals(cells[i][0], text(cell, R.id.title));
            // performItemClick hands position i and id i to the grid's item click listener.
            grid.performItemClick(cell, i, i);
            Intent next = opened(a, (Class<?>) cells[i][1]);
            assertEquals(cells[i][2], next.getStringExtra("url"));
            assertEquals(cells[i][3], next.getStringExtra("title"));
        }
    }

    /** The float menu button shows the menu, whose six entries open their screens. */
    @Test
    public void floatMenuShowsAndOpensItsTargets() {
        MainActivity a = start("", "", false);
        // The menu starts INVISIBLE, not GONE, and the same button toggles it.
        assertEquals(View.INVISIBLE, shown(a, R.id.fab_menu_view));
        a.findViewById(R.id.fab_menu).performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.fab_menu_view));

        // The six entries are children of the menu view's first child, in the same order as
        // screens and titles.
        ViewGroup entries = (ViewGroup) ((ViewGroup) a.findViewById(R.id.fab_menu_view)).getChildAt(0);
        Class<?>[] screens = {TestimonyActivity.class, AnnouncementActivity.class, BrowserActivity.class,
                NotificationActivity.class, RadioActivity.class, BrowserActivity.class};
        String[] titles = {null, null, "DOWNLOADS", null, null, "BOOKSTORE"};
        assertEquals(screens.length, entries.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            entries.getChildAt(i).performClick();
            // Only the two BrowserActivity entries carry a title extra; the others expect null.
            assertEquals(titles[i], opened(a, screens[i]).getStringExtra("title"));
        }

        // hidden again, the menu takes no taps: it is INVISIBLE once its slide ends
        a.findViewById(R.id.fab_menu).performClick();
        assertEquals(View.INVISIBLE, shown(a, R.id.fab_menu_view));
        // With fillAfter false the hide animation does not hold its last frame, so the view's own
        // INVISIBLE state decides what is shown.
        assertFalse(a.findViewById(R.id.fab_menu_view).getAnimation().getFillAfter());
    }

    /** Back closes an open drawer, then leaves full screen, then goes home; exitApp goes home. */
    @Test
    public void backClosesDrawerAndFullScreenBeforeLeaving() {
        MainActivity a = start("", "", false);
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        // leftView opens the drawer; settle runs the slide before isDrawerOpen is checked.
        a.findViewById(R.id.leftView).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        // The first back press only closes the open drawer.
        a.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        YouTubePlayerView player = a.findViewById(R.id.youtube_view);
        // With the player full screen, back leaves full screen without finishing or starting
        // anything.
        player.enterFullScreen();
        a.onBackPressed();
        assertFalse(player.isFullScreen());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        // With nothing left to close, back starts home and finishes.
        a.onBackPressed();
        assertLeftHome(a);

        MainActivity b = start("", "", false);
        // The toolbar's right view leaves for home the same way as the last back press.
        b.findViewById(R.id.toolbarrightView).performClick();
        assertLeftHome(b);
    }
}
