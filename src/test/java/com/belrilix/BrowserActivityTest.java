/*
 * Checks BrowserActivity opened with url and title extras: the WebView loads the url, a progress
 * dialog follows page loading, links stay in the WebView, downloads go to DownloadManager, offline
 * shows a snackbar instead of loading, and the storage permission request depends on the rationale
 * flag and on whether it was granted. open builds a fresh activity each call, so the permission
 * test can launch three times in different permission states.
 */
package com.belrilix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.belrilix.activities.BrowserActivity;
import com.belrilix.others.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

public class BrowserActivityTest extends AppTestBase {
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static BrowserActivity open() {
        Intent intent = new Intent(context(), BrowserActivity.class);
        intent.putExtra("url", Constant.DOWNLOADS_URL);
        intent.putExtra("title", "DOWNLOADS");
        return Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
    }

    @Test
    public void loadsUrlWithTitleAndHandsDownloadsToDownloadManager() {
        BrowserActivity activity = open();
        WebView browser = activity.findViewById(R.id.browser);
        // Robolectric's WebView renders nothing; getLastLoadedUrl records the address given to
        // loadUrl.
        assertEquals(Constant.DOWNLOADS_URL, shadowOf(browser).getLastLoadedUrl());
        assertEquals("DOWNLOADS", ((TextView) activity.findViewById(R.id.toolbarTitle)).getText().toString());

        // The progress dialog follows the page load; links open in the same WebView.
        WebViewClient client = shadowOf(browser).getWebViewClient();
        // The client's callbacks are invoked directly, since no page really loads.
        client.onPageStarted(browser, Constant.DOWNLOADS_URL, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        client.onPageFinished(browser, Constant.DOWNLOADS_URL);
        assertFalse(progress.isShowing());
        // The client loads the clicked address in the same WebView; its return value is not
        // checked.
        client.shouldOverrideUrlLoading(browser, Constant.ONLINE_BOOKSTORE_URL);
        assertEquals(Constant.ONLINE_BOOKSTORE_URL, shadowOf(browser).getLastLoadedUrl());

        String file = "http://localhost:8089/files/sermon.pdf";
        // The file name in the content disposition header becomes the saved file's name.
        shadowOf(browser).getDownloadListener().onDownloadStart(file, "agent",
                "attachment; filename=\"sermon.pdf\"", "application/pdf", 1000);
        ShadowDownloadManager dm = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(1, dm.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
        assertEquals(file, request.getUri().toString());
        // The file is saved under the public Download directory, with a notification shown when it
        // completes.
        assertTrue(request.getDestination().toString().endsWith("/Download/sermon.pdf"));
        assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, request.getNotificationVisibility());

        // an address DownloadManager can't take is not downloaded, and the screen stays
        shadowOf(browser).getDownloadListener().onDownloadStart("data:text/plain,hello", "agent", null, "text/plain", 5);
        assertEquals(1, dm.getRequestCount());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void offlineShowsSnackbarAndLoadsNothing() {
        goOffline();
        BrowserActivity activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        // Null means loadUrl was never called.
        assertNull(shadowOf((WebView) activity.findViewById(R.id.browser)).getLastLoadedUrl());
        TextView snack = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("Internet connection error", snack.getText().toString());
    }

    @Test
    public void asksForStoragePermissionExplainingFirstAfterADenial() {
        // A first launch with no rationale flag asks for the storage permission at once.
        ShadowActivity.PermissionsRequest asked = shadowOf(open()).getLastRequestedPermission();
        assertEquals(STORAGE, asked.requestedPermissions[0]);

        shadowOf(context().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        BrowserActivity activity = open();
        // With the rationale flag set, the activity shows an explanation dialog instead of asking.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the dialog asks with the same request code as the first launch.
        assertEquals(asked.requestCode, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(context().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        shadowOf((Application) context()).grantPermissions(STORAGE);
        // Once the permission is granted, nothing is requested.
        assertNull(shadowOf(open()).getLastRequestedPermission());
    }
}
