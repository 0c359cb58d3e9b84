/*
 * Shows a web page in a WebView, taking its address and toolbar title from the "url" and "title"
 * intent extras. The inner WebClient drives the loading UI: it shows a progress dialog when a page
 * starts and dismisses it when the page finishes or an error arrives. Downloads started from the
 * page go to the system DownloadManager, which saves them in the public Downloads directory. At
 * creation the screen also requests external storage write permission, with a rationale dialog
 * first if the user declined before. Connectivity is checked only once, in onCreate, to choose
 * between loading the page and showing an error snackbar. Later changes only update the connected
 * field.
 */
package com.belrilix.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.snackbar.Snackbar;
import com.belrilix.R;
import com.belrilix.others.ConnectivityReceiver;
import com.belrilix.others.WWWApplication;

public class BrowserActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{

    private WebView browser;
    RelativeLayout navLeftView;
    Snackbar snackbar;
    /**
     * Both stay null unless both extras are present.
     */
    String url, title;
    /**
     * Has no default; onCreate assigns it before its first read.
     */
    Boolean connected;
    TextView navigationTitle;
    ProgressDialog progressDialog;
    ProgressBar progressBar;
    private AppBarLayout appBarLayout;
    /**
     * Holds this activity for the anonymous dialog listener below, where a bare this would refer
     * to the listener.
     */
    private Activity mActivity;
    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this screen's own request.
     */
    private static final int MY_PERMISSION_REQUEST_CODE = 123;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        progressDialog = new ProgressDialog(this);
        appBarLayout = findViewById(R.id.appBar);

        progressDialog.setMessage("Loading");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        if (getIntent().hasExtra("url") && getIntent().hasExtra("title")){
            this.url = getIntent().getStringExtra("url");
            this.url = this.url.trim();
            this.title = getIntent().getStringExtra("title");
        }

        // Must be set before checkPermission runs at the end of onCreate, because that method
        // passes it to the dialog and to the permission request.
        mActivity = this;

        connected = checkConnection();
        browser = findViewById(R.id.browser);
        navigationTitle = findViewById(R.id.toolbarTitle);
        navigationTitle.setText(title);

        navLeftView = findViewById(R.id.toolbarLeftView);

        progressBar = findViewById(R.id.progressBar);


        navLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain(v);
            }
        });

        WebSettings webSettings = browser.getSettings();
        // JavaScript and DOM storage are enabled for pages that rely on scripts and web storage.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Wide viewport honours the page's viewport tag, and overview mode zooms out so the
        // content fits the screen width.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        // The client is attached before loadUrl, so the first page's start and finish events
        // already drive the dialog.
        browser.setWebViewClient(new WebClient());

        // The page is loaded only here. A connection that returns later does not trigger a load,
        // because onNetworkConnectionChanged only stores the flag.
        if(connected)
            loadUrl();
        else {
            showSnack(connected);
        }

        browser.setDownloadListener(new DownloadListener() {
            // The url parameter shadows the field and holds the address of the file being
            // downloaded.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // DownloadManager takes only http and https addresses, and without the storage
                // permission older versions refuse the download; such a download is not made.
                try {
                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                    request.allowScanningByMediaScanner();
                    // The system notification stays visible while downloading and after the
                    // download completes.
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Builds the name from the disposition header, the address and the MIME type.
                    // For example, ".../report.pdf" with no header gives "report.pdf".
                    String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                    DownloadManager dm = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                } catch (IllegalArgumentException | SecurityException e) {
                    e.printStackTrace();
                }
            }});

        // Runs after the first load has started, so the permission prompt appears over the loading
        // page.
        this.checkPermission();
    }

    protected void checkPermission(){
        // Below API 23, permissions are granted at install time, so there is nothing to ask.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Check the SDK version and whether the permission is already granted or not.
            int permissionCheck = this.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED)
            {
                // If the permission is not granted.

                // If the user denied the permission before, explain why it is needed.
                if (this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    // Show an alert dialog to user, why we need this permission.
                    AlertDialog.Builder builder  = new AlertDialog.Builder(mActivity);
                    builder.setMessage("Write external storage permission is required.");
                    builder.setTitle("Please grant permission");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Show the system permission request dialog.
                            ActivityCompat.requestPermissions(
                                    mActivity,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    MY_PERMISSION_REQUEST_CODE
                            );
                        }
                    });

                    // A null listener means Cancel only closes the dialog, and no permission
                    // request is made.
                    builder.setNeutralButton("Cancel",null);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else
                {
                    // Show the system permission request dialog.
                    ActivityCompat.requestPermissions(
                            mActivity,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            MY_PERMISSION_REQUEST_CODE
                    );
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if(requestCode == MY_PERMISSION_REQUEST_CODE)
        {
            // The length check covers an interrupted request, for which grantResults comes back
            // empty.
            if(grantResults.length >0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
            }
        }
    }

    /**
     * goParent, goMain(View) and the toolbar listener all end in goMain(), which starts
     * MainActivity without finishing this screen.
     */
    public void goParent(View view){
        goMain();
    }

    @Override
    protected void onDestroy() {
        // A page still loading leaves the dialog up; it goes with the screen.
        progressDialog.dismiss();
        super.onDestroy();
    }

    public void loadUrl(){
        // Uses the trimmed field value set in onCreate.
        browser.loadUrl(this.url);
    }

    public void goMain(View view){
        goMain();
    }

    public void goMain(){
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * The empty catch covers the case where no snackbar has been shown yet. The indefinite
     * snackbar stays until a later showSnack(true).
     */
    public void showSnack(boolean isConnected) {
        if(isConnected){
            try {
                snackbar.dismiss();
            }
            catch (Exception e){

            }
        }

        if(!isConnected) {
            snackbar = Snackbar
                    .make(findViewById(R.id.main), "Internet connection error", Snackbar.LENGTH_INDEFINITE);

            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.cancelled));

            TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }


    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only stores the state; it neither reloads the page nor changes the snackbar.
        connected = isConnected;
    }

    public boolean checkConnection(){
        return ConnectivityReceiver.isConnected();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on every resume, so connected tracks changes while this screen is in front.
        WWWApplication.getInstance().setConnectivityListener(this);
    }

    /**
     * Shares progressDialog with the enclosing activity: page start shows it, and page finish or a
     * received error closes it.
     */
    private class WebClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Any failure of show is swallowed, so a page start can never crash the screen.
            try{
                progressDialog.show();
            }catch (Exception e){

            }

        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // This fires for failed sub-resources as well as the main page, so the dialog can
            // close before the page has finished.
            progressDialog.dismiss();
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            progressDialog.dismiss();
            super.onPageFinished(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Keeps link navigation inside this WebView instead of handing the address to another
            // app.
            view.loadUrl(url);
            return false;
        }
    }
}
