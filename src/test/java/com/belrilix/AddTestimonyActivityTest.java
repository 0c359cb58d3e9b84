/*
 * Drives AddTestimonyActivity against the back-end replacement and checks what reached the server
 * by reading the newest testimony back. fill types a valid value into each field, pick feeds a
 * file choice through a fake content-resolver cursor and the activity's result callback, and
 * background reports which drawable a field's background was loaded from, to tell error styling
 * from normal. The tests cover a full submission, validation errors with the file size limit,
 * submitting while offline, and a server that is down.
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrilix.activities.AddTestimonyActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.hbb20.CountryCodePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.BaseCursor;

public class AddTestimonyActivityTest extends AppTestBase {
    /**
     * Order matters: fill sets the first five ids by index from its own array, and phone, last, is
     * filled separately.
     */
    private static final int[] FIELDS = {R.id.name, R.id.email, R.id.title, R.id.testimony, R.id.address, R.id.phone};

    private static Activity open() {
        return Robolectric.buildActivity(AddTestimonyActivity.class).setup().get();
    }

    private static JsonObject newest() throws Exception {
        // Fetches one testimony from offset 0, so it relies on the server listing the newest
        // first; tests compare its id before and after a submission.
        return JsonParser.parseString(get("Testimonies/GetTestimonies?offset=0&limit=1"))
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    private static void fill(Activity a) {
        // With country US the sent phone is the dial code 1 followed by 2015550123, giving the
        // expected 12015550123.
        String[] values = {"Ngozi Eze", "ngozi@example.com", "New job", "I got the job.", "12 Lagos Road"};
        for (int i = 0; i < values.length; i++) ((TextView) a.findViewById(FIELDS[i])).setText(values[i]);
        ((CountryCodePicker) a.findViewById(R.id.ccp)).setCountryForNameCode("US");
        ((TextView) a.findViewById(R.id.phone)).setText("2015550123");
    }

    /** Picks a file whose size the content resolver reports. */
    private static Uri pick(Activity a, String name, long size) {
        Uri uri = Uri.parse("content://files/" + name);
        // getColumnIndex gives 1 for the size column and 0 for any other, while getString always
        // returns the name and getLong always returns the size, so the activity reads both
        // whatever index it asks for.
        shadowOf(a.getContentResolver()).setCursor(uri, new BaseCursor() {
            public int getColumnIndex(String column) { return column.equals(OpenableColumns.SIZE) ? 1 : 0; }
            public boolean moveToFirst() { return true; }
            public String getString(int column) { return name; }
            public long getLong(int column) { return size; }
            public void close() { }
        });
        ((ViewGroup) a.findViewById(R.id.file_name).getParent()).getChildAt(0).performClick();
        // Answers that request with RESULT_OK and the uri, as a system file picker would.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, new Intent().setData(uri));
        return uri;
    }

    private static int background(Activity a, int id) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, for
        // comparing with round_input and round_input_error.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void validFormPostsEveryFieldAndShowsSuccess() throws Exception {
        Activity a = open();
        fill(a);
        ((Spinner) a.findViewById(R.id.type)).setSelection(2);
        // 2000000 bytes is accepted here, while the next test shows 2000001 is refused.
        Uri file = pick(a, "letter.pdf", 2000000);
        assertEquals("letter.pdf", ((TextView) a.findViewById(R.id.file_name)).getText().toString());
        a.findViewById(R.id.submit).performClick();
        // The post completes off the main thread, so the main looper is pumped until the success
        // view appears.
        waitFor(() -> a.findViewById(R.id.success).getVisibility() == View.VISIBLE);

        JsonObject sent = newest();
        assertEquals("Ngozi Eze", sent.get("name").getAsString());
        assertEquals("New job", sent.get("title").getAsString());
        assertEquals("I got the job.", sent.get("testimony").getAsString());
        assertEquals("12015550123", sent.get("phone").getAsString());
        assertEquals("12 Lagos Road", sent.get("address").getAsString());
        assertEquals("ngozi@example.com", sent.get("email").getAsString());
        assertEquals("PROVISION", sent.get("category").getAsString());
        assertEquals(file.toString(), sent.get("attachment").getAsString());
    }

    @Test
    public void invalidFieldsAreAllMarkedAndACorrectedFormIsSent() throws Exception {
        Activity a = open();
        a.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Submitting an empty form marks all six fields, and the newest id staying at 22 shows
        // nothing was posted.
        for (int id : FIELDS) assertEquals(R.drawable.round_input_error, background(a, id));
        assertEquals(22, newest().get("id").getAsInt());

        pick(a, "big.pdf", 2000001);
        // The oversized file's name is replaced by the size message, and the last assertion shows
        // no attachment is sent with the corrected form.
        assertEquals("File too large(max :2mb)", ((TextView) a.findViewById(R.id.file_name)).getText().toString());
        fill(a);
        a.findViewById(R.id.submit).performClick();
        for (int id : FIELDS) assertEquals(R.drawable.round_input, background(a, id));
        waitFor(() -> a.findViewById(R.id.success).getVisibility() == View.VISIBLE);
        // The newest id moving from 22 to 23 shows exactly one testimony was added.
        assertEquals(23, newest().get("id").getAsInt());
        assertFalse(newest().has("attachment"));
    }

    @Test
    public void offlineShowsTheSnackbarAndSendsNothing() throws Exception {
        goOffline();
        Activity a = open();
        fill(a);
        a.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView snack = a.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(snack);
        assertEquals("Internet connection error", snack.getText().toString());
        // The progress bar never shows, so the connectivity check comes before any request starts.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.progressBar).getVisibility());
        assertEquals(22, newest().get("id").getAsInt());
    }

    @Test
    public void failedPostKeepsTheFormAndShowsTheSnackbar() {
        // With the server stopped the post fails; the test waits on the progress bar because the
        // success view never appears.
        backend.stop();
        Activity a = open();
        fill(a);
        a.findViewById(R.id.submit).performClick();
        waitFor(() -> a.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.success).getVisibility());
        // The typed values are kept so the user can resend.
        assertEquals("Ngozi Eze", ((TextView) a.findViewById(R.id.name)).getText().toString());
        TextView snack = a.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Internet connection error", snack.getText().toString());
    }
}
