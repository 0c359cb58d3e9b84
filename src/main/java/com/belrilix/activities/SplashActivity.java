/*
 * Startup screen that loads dashboard data, then live-stream details, saves both to preferences
 * and moves on. The chain is getDashContent, then getLiveStream unless a forced-update popup stops
 * it, then goMain, which picks MainActivity or WelcomeActivity from the FRESHER preference. A lost
 * connection shows a snackbar whose Retry action starts the chain again at getDashContent, and
 * onNetworkConnectionChanged restarts it when that bar is up. goMain reads dashBoardContent, which
 * getDashContent parses before it calls getLiveStream.
 */
package com.belrilix.activities;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.belrilix.R;
import com.belrilix.interfaces.RequestDoneInterface;
import com.belrilix.models.DashBoardContent;
import com.belrilix.others.ConnectivityReceiver;
import com.belrilix.others.Helper;
import com.belrilix.others.HttpHandler;
import com.belrilix.others.WWWApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {

    Snackbar snackbar;
    /**
     * Holds the last path segment of the streaming address once a live stream is reported;
     * otherwise stays empty.
     */
    public String liveVideoId = "";
    public String liveVideoTitle = "";
    DashBoardContent dashBoardContent;
    Boolean connected = true;
    ProgressBar progressBar;
    /**
     * Raw dashboard response, saved as-is under DASH_CONTENT.
     */
    String dashContent = "";
    /**
     * goMain treats an empty value as a first run and sends the user to the welcome screen.
     */
    String fresher = "";
    /**
     * Guards getLiveStream only; dashboard requests are not limited.
     */
    Boolean fetching = false;
    /**
     * Inflated once in onCreate and reused whenever the update popup is shown.
     */
    View updateLayout;
    PopupWindow updatePopup;

    List<String> books = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // Also shows or dismisses the error bar; no bar exists yet, so a dismiss here does
        // nothing.
        connected = checkConnection();
        progressBar = findViewById(R.id.progressBar);
        fresher = Helper.getPreference(this, "FRESHER");
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        updateLayout = inflater.inflate(R.layout.force_update_popup, null, false);

        getDashContent();

    }


    public void getLiveStream() {
        if (connected) {
            if (!fetching) {
                fetching = true;
                progressBar.setVisibility(View.VISIBLE);
                HttpHandler httpHandler = new HttpHandler(this);
                httpHandler.makeGet("Dashboard/livestreaming", new RequestDoneInterface() {
                    @Override
                    public void onRequestDone(String response) {
                        fetching = false;
                        try {
                            Log.d("VSTAR_LOG_LIVE_RESPONSE", "VSTAR_LOG:" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            // A false status, or a null address or title, leaves liveVideoId and
                            // liveVideoTitle at their defaults, which are empty.
                            Boolean status = jsonObject.getBoolean("status");
                            if (status && !jsonObject.isNull("liveStreamingUrl") && !jsonObject.isNull("title")) {
                                liveVideoId = (String) jsonObject.get("liveStreamingUrl");
                                liveVideoTitle = (String) jsonObject.get("title");
                                try {
                                    String[] urlSplit = liveVideoId.split("/");
                                    // Keeps the text after the last slash: "x/y/abc" gives "abc".
                                    liveVideoId = urlSplit[urlSplit.length - 1];
                                } catch (Exception e) {
                                    liveVideoId = "";
                                }
                            }
                            // Both a good response and a parse failure continue to goMain, so
                            // live-stream problems never block startup.
                            goMain();
                        } catch (JSONException e) {
                            Log.d("VSTAR_LOG_LIVE_ERROR", "VSTAR_LOG:" + e.getMessage());
                            e.printStackTrace();
                            progressBar.setVisibility(View.INVISIBLE);
                            goMain();
                        }
                    }
                }, false);
            }
        } else {
            // Without a connection the screen stays put with the error bar until connectivity or
            // Retry restarts loading.
            showSnack(false);
            progressBar.setVisibility(View.INVISIBLE);
        }
    }


    public boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        // Showing the bar here means a lost connection at startup is visible before any request is
        // tried.
        showSnack(isConnected);
        return isConnected;
    }

    /**
     * Every error bar carries Retry, which restarts from the dashboard request.
     */
    public void showSnack(String msg) {
        snackbar = Snackbar.make(findViewById(R.id.main), msg, Snackbar.LENGTH_INDEFINITE);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.cancelled));
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        snackbar.setActionTextColor(Color.WHITE);
        snackbar.setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDashContent();
            }
        });
        snackbar.show();
    }

    public void showSnack(boolean isConnected) {
        if (isConnected) {
            try {
                snackbar.dismiss();
            } catch (Exception e) {

            }
        }
        if (!isConnected) {
            showSnack("Internet Connection error");
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        this.connected = isConnected;
        // Regaining connection restarts loading from the dashboard request, once, and only where
        // loading stopped and left its snackbar up; a load still running carries on alone.
        if (isConnected) {
            try {
                if (snackbar.isShown()) {
                    getDashContent();
                }
                snackbar.dismiss();
            } catch (Exception e) {
            }
        } else {
            showSnack("Internet Connection error");
        }
    }

    /**
     * Saves what the requests produced, then opens the next screen and finishes this one so back
     * does not return here.
     */
    public void goMain() {
        Helper.savePreference(this, "LIVE_TITLE", liveVideoTitle);
        Helper.savePreference(this, "LIVE_ID", liveVideoId);
        Helper.savePreference(this, "DASH_CONTENT", dashContent);
        Helper.savePreference(this, "AUTH", dashBoardContent.getAuthenticationToken());
        if (!TextUtils.isEmpty(fresher)) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("FULL", true);
            startActivity(intent);
            finish();
        } else {
            // Marks the first run as done, so later launches go straight to MainActivity.
            Helper.savePreference(this, "FRESHER", "WELCOME");
            startActivity(new Intent(this, WelcomeActivity.class));
            finish();
        }
    }


    @Override
    protected void onResume() {

        super.onResume();

        // register connection status listener
        WWWApplication.getInstance().setConnectivityListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Network changes no longer reach this screen, unless a later screen took them over.
        if (ConnectivityReceiver.connectivityReceiverListener == this) {
            WWWApplication.getInstance().setConnectivityListener(null);
        }
        try {
            unregisterReceiver(new ConnectivityReceiver());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getDashContent() {
        if (connected) {
            HttpHandler httpHandler = new HttpHandler(this);
            httpHandler.makeGet("Dashboard/GetDashboardData", new RequestDoneInterface() {
                @Override
                public void onRequestDone(String response) {
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            dashContent = response;
                            Gson g = new Gson();
                            // A response that parses to null makes the calls below throw, which
                            // the catch turns into the error bar.
                            dashBoardContent = g.fromJson(response, DashBoardContent.class);
                            if (dashBoardContent.getForceUpdate()) {
                                // When the server's version string equals this literal (ignoring
                                // case), the forced update is skipped and startup goes on.
                                if (dashBoardContent.getAppVersion().equalsIgnoreCase("1.17")) {
                                    getLiveStream();
                                    return;
                                }
                                progressBar.setVisibility(View.INVISIBLE);
                                // Any other version leaves the user on the update popup, with no
                                // call to getLiveStream.
                                showUpdatePopUp();
                            } else {
                                getLiveStream();
                            }

                        } catch (Exception e) {
                            progressBar.setVisibility(View.INVISIBLE);
                            e.printStackTrace();
                            // Parse or handling errors hide the spinner and offer Retry instead of
                            // moving on.
                            showSnack("Connection error");
                        }
                    } else {
                        progressBar.setVisibility(View.INVISIBLE);
                        showSnack("Connection error");
                    }
                }
            }, true);
        } else {
            showSnack(false);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    /**
     * The popup is sized to the whole display and is focusable, and taps outside it are not
     * handled, so it covers the screen until the user acts inside it.
     */
    public void showUpdatePopUp() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        updatePopup = new PopupWindow(updateLayout, width, height, true);
        updatePopup.setAnimationStyle(android.R.style.Animation_Dialog);
        updatePopup.setOutsideTouchable(false);
        updatePopup.showAtLocation(updateLayout, Gravity.CENTER, 0, 0);
    }

    public void goPlayStore(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=winnersworldwide"));
        // Restricting the intent to the store app's package opens the listing there rather than in
        // a browser.
        intent.setPackage("com.android.vending");
        startActivity(intent);
    }

}
