/*
 * Drives ExploreActivity under Robolectric through its category strip, place list,
 * start-navigation panel, search suggestions, offline state and location permission flow. The open
 * helper builds the activity, gives its window focus and visibility, and waits until the strip's
 * adapter is set; item, text and shown then read views by id. Each test taps views and asserts on
 * visibility flags and text. The hand-off to navigation is checked through the intents the
 * activity shadow records and the resolve entries added to the shadow package manager.
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.GradientDrawable;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrilix.activities.ExploreActivity;
import com.belrilix.models.ExplorePlace;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ExploreActivityTest extends AppTestBase {

    /**
     * Returns the activity only once the category strip has an adapter; item() dereferences a view
     * holder, which would be null before the tiles exist.
     */
    private static ExploreActivity open() {
        // AutoCompleteTextView shows its drop-down only while the window has focus, hence
        // windowFocusChanged(true) on top of setup().
        ExploreActivity a = Robolectric.buildActivity(ExploreActivity.class).setup().windowFocusChanged(true).get();
        // the search box opens its suggestions only in a visible window, which the host reports GONE
        ReflectionHelpers.callInstanceMethod(a.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The adapter is set only once places have loaded, which happens after setup returns; the
        // offline test shows it stays null without a connection.
        RecyclerView strip = a.findViewById(R.id.recyclerView);
        waitFor(() -> strip.getAdapter() != null);
        return a;
    }

    /**
     * findViewHolderForAdapterPosition returns null for positions not laid out, so this throws for
     * a position that is not on screen.
     */
    private static View item(ExploreActivity a, int list, int position) {
        return ((RecyclerView) a.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /**
     * Returns View.VISIBLE, INVISIBLE or GONE, so tests compare against those constants rather
     * than a boolean.
     */
    private static int shown(ExploreActivity a, int id) {
        return a.findViewById(id).getVisibility();
    }

    @Test
    public void tilesListPlacesAndAPlaceOpensStartNav() {
        ExploreActivity a = open();
        // Expected first three tiles in adapter order: title, the drawable resource each icon was
        // loaded from, and the colour of each tile's GradientDrawable background; Hotel and Bank
        // share the office icon.
        String[] names = {"Church", "Hotel", "Bank"};
        int[] icons = {R.drawable.ic_church, R.drawable.ic_office, R.drawable.ic_office};
        int[] colours = {0xFF8E24AA, 0xFFB0B0B0, 0xFF1E88E5};
        for (int i = 0; i < 3; i++) {
            View tile = item(a, R.id.recyclerView, i);
            assertEquals(names[i], text(tile, R.id.title));
            // getCreatedFromResId identifies the icon by the resource it came from, since
            // drawables cannot be compared by content.
            assertEquals(icons[i], shadowOf(((ImageView) tile.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
            GradientDrawable bg = (GradientDrawable) tile.findViewById(R.id.background).getBackground();
            assertEquals(colours[i], bg.getColor().getDefaultColor());
        }

        // Tapping tile 1, Hotel, opens the place list for that category; it holds two places and
        // the second is checked.
        item(a, R.id.recyclerView, 1).performClick();
        waitFor(() -> true);
        assertEquals(View.VISIBLE, shown(a, R.id.place_list));
        assertEquals("Hotel", ((TextView) a.findViewById(R.id.category_title)).getText().toString());
        assertEquals(2, ((RecyclerView) a.findViewById(R.id.placesrecyclerView)).getAdapter().getItemCount());
        View place = item(a, R.id.placesrecyclerView, 1);
        assertEquals("Lagoon View Inn", text(place, R.id.name));
        assertEquals("Hotel", text(place, R.id.category));
        assertEquals("12.6 km", text(place, R.id.distance));

        // Choosing a place hides both lists with INVISIBLE, not GONE, and fills the
        // start-navigation panel with that place's name and the same distance text.
        place.performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.start_nav));
        assertEquals(View.INVISIBLE, shown(a, R.id.place_list));
        assertEquals(View.INVISIBLE, shown(a, R.id.recyclerView));
        assertEquals("Lagoon View Inn", ((TextView) a.findViewById(R.id.destination_title)).getText().toString());
        assertEquals("12.6 km", ((TextView) a.findViewById(R.id.destination_distance)).getText().toString());

        // Closing the panel brings back the category strip and the explore title, but not the
        // place list.
        a.findViewById(R.id.close_start_nav).performClick();
        assertEquals(View.INVISIBLE, shown(a, R.id.start_nav));
        assertEquals(View.VISIBLE, shown(a, R.id.recyclerView));
        assertEquals(View.VISIBLE, shown(a, R.id.exploreTitle));

        waitFor(() -> true);
        // Tile 0, Church, opens the list again after the panel has closed, and close_place_list
        // hides it once more.
        item(a, R.id.recyclerView, 0).performClick();
        assertEquals(View.VISIBLE, shown(a, R.id.place_list));
        a.findViewById(R.id.close_place_list).performClick();
        assertEquals(View.INVISIBLE, shown(a, R.id.place_list));
    }

    @Test
    public void searchMatchesCategoryOrNameWordPrefixAndNavigationNeedsTheMapsApp() {
        ExploreActivity a = open();
        AutoCompleteTextView search = a.findViewById(R.id.search);
        search.requestFocus();
        // "ho" matches two places through a word of their names starting with it and Lagoon View
        // Inn through its category, Hotel, as the first test shows; the list keeps the order
        // asserted below.
        search.setText("ho");
        // Filter runs its filtering on a worker thread and posts the result, so the popup appears
        // only after waiting.
        waitFor(() -> search.isPopupShowing());
        List<String> offered = new ArrayList<>();
        // Each suggestion is an ExplorePlace; getPointOfInterest gives the place name that the
        // list is compared on.
        for (int i = 0; i < search.getAdapter().getCount(); i++) {
            offered.add(((ExplorePlace) search.getAdapter().getItem(i)).getPointOfInterest());
        }
        assertEquals(Arrays.asList("Hope Assembly Yaba", "Palm Court Hotel", "Lagoon View Inn"), offered);

        // mPopup is AutoCompleteTextView's private ListPopupWindow; clicking its row 2 acts like
        // the user picking the third suggestion.
        ListView list = ReflectionHelpers.<ListPopupWindow>getField(search, "mPopup").getListView();
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Picking a suggestion writes the place into the box and opens the same panel a list tap
        // does.
        assertEquals("Lagoon View Inn", search.getText().toString());
        assertEquals(View.VISIBLE, shown(a, R.id.start_nav));
        assertEquals("12.6 km", ((TextView) a.findViewById(R.id.destination_distance)).getText().toString());

        // Empties the started-intent queue so the null check below sees only what the next tap
        // starts.
        shadowOf(a).clearNextStartedActivities();
        // With no activity resolving the navigation intent, the tap starts nothing and shows a
        // snackbar instead.
        a.findViewById(R.id.start_navigation).performClick();
        waitFor(() -> true);
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Please install Google map",
                ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        // Registers a resolver for exactly this action, data and package, so the next tap finds an
        // app to hand navigation to; ResolveInfo needs activityInfo with a package and class name.
        Intent nav = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=6.4281,3.4216"))
                .setPackage("com.google.android.apps.maps");
        ResolveInfo maps = new ResolveInfo();
        maps.activityInfo = new ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Navigation";
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(nav, maps);
        a.findViewById(R.id.start_navigation).performClick();
        // The started intent must match the registered one in action, data string and target
        // package.
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        assertEquals("google.navigation:q=6.4281,3.4216", sent.getDataString());
        assertEquals("com.google.android.apps.maps", sent.getPackage());
    }

    @Test
    public void offlineShowsErrorAndReconnectFetchesPlaces() {
        // Keeps the current network so it can be restored after goOffline.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        goOffline();
        // Built without open(), whose wait for the strip's adapter would not end while offline.
        ExploreActivity a = Robolectric.buildActivity(ExploreActivity.class).setup().get();
        // Runs posted main-thread work so the snackbar text can be read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Internet connection error",
                ((TextView) a.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        RecyclerView strip = a.findViewById(R.id.recyclerView);
        assertNull(strip.getAdapter());

        // Restoring the network and sending CONNECTIVITY_ACTION makes the screen fetch; the strip
        // then fills with three tiles.
        shadowOf(cm).setActiveNetworkInfo(online);
        context().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> strip.getAdapter() != null);
        assertEquals(3, strip.getAdapter().getItemCount());
    }

    @Test
    public void grantedLocationLeavesMapIdleAndScreenWorking() {
        // GPS is off before open(), so GPSon is still false after the permission is granted below.
        shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ExploreActivity a = open();
        // The screen asks for fine location at start with request code 1934, and the result below
        // is delivered with that same code.
        assertEquals(1934, shadowOf(a).getLastRequestedPermission().requestCode);
        // Grants the permission in the shadow application first, so checks made inside
        // onRequestPermissionsResult see it granted.
        shadowOf((Application) context()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        a.onRequestPermissionsResult(1934, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // location turned on in the settings dialog comes back as an activity result
        assertFalse(ReflectionHelpers.<Boolean>getField(a, "GPSon"));
        // Called reflectively with this request code and RESULT_OK, which is what sets GPSon to
        // true.
        ReflectionHelpers.callInstanceMethod(a, "onActivityResult", ReflectionHelpers.ClassParameter.from(int.class, 7580),
                ReflectionHelpers.ClassParameter.from(int.class, Activity.RESULT_OK),
                ReflectionHelpers.ClassParameter.from(Intent.class, null));
        assertTrue(ReflectionHelpers.<Boolean>getField(a, "GPSon"));
        // A second screen built with the permission granted leaves mGoogleMap null while the strip
        // still fills with three tiles.
        ExploreActivity again = open();
        waitFor(() -> true);
        assertNull(ReflectionHelpers.getField(again, "mGoogleMap"));
        assertEquals(3, ((RecyclerView) again.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }
}
