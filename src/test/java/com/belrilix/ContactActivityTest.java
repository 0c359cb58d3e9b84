/*
 * Checks the contact screen: its toolbar title reads CONTACT, and a tap on the toolbar's left view
 * starts MainActivity, read back from the shadow's queue of started activities.
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.belrilix.activities.ContactActivity;
import com.belrilix.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ContactActivityTest extends AppTestBase {

    @Test
    public void showsContactTitleAndLeftViewOpensMain() {
        // setup() drives create, start and resume, so the toolbar is inflated and bound before the
        // lookups below.
        ContactActivity activity = Robolectric.buildActivity(ContactActivity.class).setup().get();
        assertEquals("CONTACT", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());
        activity.findViewById(R.id.toolbarLeftView).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
