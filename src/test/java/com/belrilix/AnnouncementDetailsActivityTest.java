/*
 * Checks AnnouncementDetailsActivity in its two entry modes: an Announcement passed as the
 * parcelable ANNOUNCEMENT extra, and a NOTIFICATION extra holding an id that the activity fetches
 * from the back-end replacement. open sends the intent through a Parcel, so the activity reads
 * only what survives marshalling; back taps the toolbar's back control with real touch events and
 * returns the class of the activity started, which differs by entry mode. The PDF link, an unknown
 * id and an offline fetch are covered too.
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrilix.activities.AnnouncementActivity;
import com.belrilix.activities.AnnouncementDetailsActivity;
import com.belrilix.activities.NotificationActivity;
import com.belrilix.models.Announcement;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AnnouncementDetailsActivityTest extends AppTestBase {

    private static Activity open(String extra, Object value) {
        Intent intent = new Intent(context(), AnnouncementDetailsActivity.class);
        // Any value that is not an Announcement is cast to String, so callers may pass only these
        // two types.
        if (value instanceof Announcement) intent.putExtra(extra, (Announcement) value);
        else intent.putExtra(extra, (String) value);
        // Sent through a Parcel, as Android delivers it.
        Parcel parcel = Parcel.obtain();
        // Writing and re-reading the intent runs Announcement's Parcelable code, so the activity
        // sees only the fields that code writes and reads.
        intent.writeToParcel(parcel, 0);
        // The parcel must be rewound to position 0 before the intent is read back.
        parcel.setDataPosition(0);
        intent = Intent.CREATOR.createFromParcel(parcel);
        return Robolectric.buildActivity(AnnouncementDetailsActivity.class, intent).setup().get();
    }

    /** Taps the middle of the back control (its arrow), as a user does; returns the screen opened. */
    private static String back(Activity a) {
        View side = a.findViewById(R.id.toolbarLeftView);
        int[] at = new int[2];
        side.getLocationInWindow(at);
        // The centre in window coordinates: a control at (0, 24) sized 112 by 56 is tapped at (56,
        // 52).
        float x = at[0] + side.getWidth() / 2f, y = at[1] + side.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = a.getWindow().getDecorView();
        // Dispatching from the decor view lets normal touch routing pick the view under that
        // point, as a real tap would.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Back starts an activity rather than only finishing, and its class name tells which
        // screen was chosen.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsParcelledAnnouncementAndItsPdf() throws Exception {
        // The announcement is built from the server's own JSON for id 25, so the screen can be
        // compared with stored data.
        Announcement sent = new Gson().fromJson(get("Announcements/FindAnnouncementById/25"), Announcement.class);
        Activity a = open("ANNOUNCEMENT", sent);
        // The date is shown as two-digit day, short month name and year.
        assertEquals("01 Dec 2026", text(a, R.id.date));
        assertEquals("End of year thanksgiving", text(a, R.id.title));
        assertEquals(sent.getDescription(), text(a, R.id.announcement));

        View pdf = a.findViewById(R.id.viewpdf);
        assertEquals(View.VISIBLE, pdf.getVisibility());
        pdf.performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The PDF opens in an outside viewer, with the attachment address as the intent data.
        assertEquals(sent.getAttachment(), view.getDataString());

        // Opened with an announcement, back leads to the announcement list.
        assertEquals(AnnouncementActivity.class.getName(), back(a));
    }

    @Test
    public void fetchesAnnouncementByNotificationId() {
        Activity a = open("NOTIFICATION", "24");
        waitFor(() -> !text(a, R.id.title).isEmpty());
        assertEquals("26 Nov 2026", text(a, R.id.date));
        assertEquals("Carol service", text(a, R.id.title));
        assertEquals(View.GONE, a.findViewById(R.id.viewpdf).getVisibility());
        // The loading dialog is closed once the fetch has filled the screen.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Opened from a notification, back leads to the notification screen instead.
        assertEquals(NotificationActivity.class.getName(), back(a));
    }

    @Test
    public void unknownIdOrOfflineLeavesViewEmpty() throws Exception {
        Activity a = open("NOTIFICATION", "999");
        // For an unknown id the loading dialog still closes and the title stays empty.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("", text(a, R.id.title));

        goOffline();
        Activity offline = open("NOTIFICATION", "24");
        shadowOf(Looper.getMainLooper()).idle();
        View bar = offline.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Internet connection error", ((TextView) bar).getText().toString());
        // Offline, the snackbar shows and the title is not filled.
        assertEquals("", text(offline, R.id.title));
    }
}
