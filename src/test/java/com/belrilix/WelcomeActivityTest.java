/*
 * Tests the three-page welcome intro: each page's title from R.array.welcome_titles, the dots that
 * mark the current page, and the next and skip controls that open MainActivity with FULL set. It
 * also tests the back button, which clears the stored live stream and leaves the app. Page changes
 * are settled by hand with settle().
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.belrilix.activities.MainActivity;
import com.belrilix.activities.WelcomeActivity;
import com.belrilix.others.Helper;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.security.Permission;
import java.time.Duration;

/** The welcome intro, opened by SplashActivity without extras. */
public class WelcomeActivityTest extends AppTestBase {

    /**
     * Ordered by page: DOTS[i] stands for page i and must be red_circle on that page and
     * silver_circle otherwise.
     */
    private static final int[] DOTS = {R.id.slide1, R.id.slide2, R.id.slide3};

    /** Runs the frames of a page change: Robolectric draws none, and a ViewPager scrolls as it is drawn. */
    private static void settle(ViewPager pager) {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            pager.computeScroll();
        }
    }

    private static void assertOpensMain(WelcomeActivity welcome) {
        // Consumes the next started intent, which must be MainActivity with FULL set to true.
        Intent main = shadowOf(welcome).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("FULL", false));
    }

    @Test
    public void pagesDotsNextAndSkip() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ViewPager pager = welcome.findViewById(R.id.viewpager);
        ViewGroup bar = welcome.findViewById(R.id.welcome_bar);
        // the bar's skip and next texts (android:onClick, no ids)
        View skip = bar.getChildAt(0);
        View next = bar.getChildAt(2);
        String[] titles = welcome.getResources().getStringArray(R.array.welcome_titles);
        for (int page = 0; page < 3; page++) {
            settle(pager);
            assertEquals(page, pager.getCurrentItem());
            TextView title = null;
            // Fragments are matched by their STAGE argument rather than their place in the
            // manager's list, since the pager can keep several pages' fragments at once.
            for (Fragment f : welcome.getSupportFragmentManager().getFragments()) {
                if (f.getArguments().getInt("STAGE") == page) title = f.getView().findViewById(R.id.title);
            }
            assertEquals(titles[page], title.getText().toString());
            for (int dot = 0; dot < 3; dot++) {
                // For example, on page 1, dot 1 must be red_circle and dots 0 and 2 silver_circle.
                int drawn = shadowOf(welcome.findViewById(DOTS[dot]).getBackground()).getCreatedFromResId();
                assertEquals("page " + page + " dot " + dot,
                        dot == page ? R.drawable.red_circle : R.drawable.silver_circle, drawn);
            }
            // On pages 0 and 1, next only turns the page and starts no activity.
            if (page < 2) {
                next.performClick();
                assertNull(shadowOf(welcome).getNextStartedActivity());
            }
        }
        // On the last page, next opens MainActivity, and skip does the same.
        next.performClick();
        assertOpensMain(welcome);
        skip.performClick();
        assertOpensMain(welcome);
    }

    @Test
    public void backClearsLiveStreamAndLeaves() {
        Helper.savePreference(context(), "LIVE_ID", "Xq3Lk9Tz2Ab");
        Helper.savePreference(context(), "LIVE_TITLE", "Sunday Service Live");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // onBackPressed ends the process with System.exit(0): refuse the exit so the test JVM lives
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            welcome.onBackPressed();
            fail("no System.exit");
        } catch (SecurityException expected) {
            // The exit status travels in the exception message, so "exit 0" proves System.exit(0)
            // was called.
            assertEquals("exit 0", expected.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // Both live stream preferences read back as empty strings, a home intent was started, and
        // the screen is finishing.
        assertEquals("", Helper.getPreference(context(), "LIVE_ID"));
        assertEquals("", Helper.getPreference(context(), "LIVE_TITLE"));
        assertTrue(shadowOf(welcome).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(welcome.isFinishing());
    }
}
