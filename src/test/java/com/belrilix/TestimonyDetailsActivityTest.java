/*
 * Opens TestimonyDetailsActivity with a Testimony parcelled into the TESTIMONY extra, parsed with
 * Gson from the first testimony the backend serves. It checks the fields shown, that opening the
 * screen raises that testimony's views count on the server by one, and that the floating menu
 * shows and then hides.
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belrilix.activities.TestimonyDetailsActivity;
import com.belrilix.models.Testimony;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;

public class TestimonyDetailsActivityTest extends AppTestBase {

    private static int views() {
        // Fetches the same single testimony and reads its views field; checked exceptions are
        // wrapped so the call can sit inside the waitFor lambda.
        try {
            return JsonParser.parseString(get("Testimonies/GetTestimonies?offset=1&limit=1"))
                    .getAsJsonArray().get(0).getAsJsonObject().get("views").getAsInt();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheParcelledTestimonyAndCountsAView() throws Exception {
        Testimony t = new Gson().fromJson(get("Testimonies/GetTestimonies?offset=1&limit=1"), Testimony[].class)[0];
        // The count is read before the screen is built, so the wait below detects exactly one
        // increment.
        int before = views();
        Intent intent = new Intent(context(), TestimonyDetailsActivity.class).putExtra("TESTIMONY", t);
        Activity a = Robolectric.buildActivity(TestimonyDetailsActivity.class, intent).setup().get();

        assertEquals("25 Nov 2026", text(a, R.id.date));
        assertEquals("Tunde Bello", text(a, R.id.name));
        assertEquals("Business growth", text(a, R.id.title));
        // The body text must match the parcelled testimony's own text.
        assertEquals(t.getTestimony(), text(a, R.id.testimony));
        waitFor(() -> views() == before + 1);

        // the float menu opens, and once hidden again takes no taps
        View menu = a.findViewById(R.id.fab_menu_view);
        a.findViewById(R.id.fab_menu).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        a.findViewById(R.id.fab_menu).performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        assertFalse(menu.getAnimation().getFillAfter());
    }
}
