/*
 * Shows one announcement's date, title and text, and a button that opens its PDF attachment when
 * it has one. The announcement comes from the intent in one of two ways. A parcelable
 * "ANNOUNCEMENT" extra is shown at once. A "NOTIFICATION" extra carries an id that is fetched by
 * GET and parsed with Gson before populateView runs. The connected field is set by checkConnection
 * in onCreate and then by the listener registered in onResume, and getAnnouncement reads it to
 * choose between fetching and showing the error snackbar. The toolbar back control returns to
 * notifications or announcements depending on which extra started the screen.
 */
package com.belrilix.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.belrilix.R;
import com.belrilix.interfaces.RequestDoneInterface;
import com.belrilix.models.Announcement;
import com.belrilix.others.ConnectivityReceiver;
import com.belrilix.others.HttpHandler;
import com.belrilix.others.WWWApplication;

public class AnnouncementDetailsActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener{



    TextView navigationTitle, announcementDate, announcementTitle, announcementText;

    RelativeLayout navLeftView, featuredImage;

    Announcement announcement;

    Snackbar snackbar;

    /**
     * Starts true, but onCreate overwrites it with checkConnection before any fetch reads it.
     */
    Boolean connected = true;

    ProgressDialog progressDialog;

    Button viewpdf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement_details);
        navLeftView = findViewById(R.id.toolbarLeftView);
        navigationTitle = findViewById(R.id.toolbarTitle);
        viewpdf = findViewById(R.id.viewpdf);
        // The title is fixed whichever way the screen was opened.
        navigationTitle.setText("Announcements");
        announcementDate = findViewById(R.id.date);
        announcementTitle = findViewById(R.id.title);
        featuredImage = findViewById(R.id.image);
        announcementText = findViewById(R.id.announcement);
        // Lets a long description scroll inside the text view's own bounds.
        announcementText.setMovementMethod(new ScrollingMovementMethod());

        Intent intent = getIntent();
        connected = checkConnection();
        // The dialog has to exist before getAnnouncement runs below, because that method calls
        // show on it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setTitle("Loading");


        // If both extras are present, the notification path wins and the parcelable is ignored.
        if(intent.hasExtra("NOTIFICATION")){
            getAnnouncement(intent.getStringExtra("NOTIFICATION"));
        }else {

            // The launching intent must carry ANNOUNCEMENT on this path, since populateView reads
            // announcement without a null check.
            this.announcement = intent.getParcelableExtra("ANNOUNCEMENT");
            populateView();
        }

        navLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The intent is checked again at click time, so the target matches the extra that
                // opened this screen.
                if(getIntent().hasExtra("NOTIFICATION"))
                    goNotification(v);
                else
                    goAnnouncement(v);
            }
        });
    }

    /**
     * Called from onCreate on the parcelable path and from the fetch callback on the notification
     * path, so announcement must already be set.
     */
    public void populateView(){
        announcementDate.setText(this.announcement.getFormattedDate());
        announcementTitle.setText(this.announcement.getTitle());
        announcementText.setText(this.announcement.getDescription());

        if (!TextUtils.isEmpty(this.announcement.getFeaturedImage())){

        }

        // TextUtils.isEmpty treats null the same as "", so a missing attachment hides the button
        // as well.
        if (TextUtils.isEmpty(this.announcement.getAttachment())){
            viewpdf.setVisibility(View.GONE);
        } else {
            viewpdf.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always returns to the announcements list, unlike the toolbar listener, which also considers
     * the notification extra.
     */
    public void goParent(View view){
        goAnnouncement(view);
    }

    /**
     * Starts a new activity without finishing this one, so this screen stays on the back stack.
     */
    public void goAnnouncement(View view){
        startActivity(new Intent(this, AnnouncementActivity.class));
    }

    public void goNotification(View view){
        startActivity(new Intent(this, NotificationActivity.class));
    }

    /**
     * Opens the attachment's address in a PDF viewer. NO_HISTORY keeps the viewer off the back
     * stack once the user leaves it.
     */
    public void viewPDF(View view){
        if (!TextUtils.isEmpty(this.announcement.getAttachment())){
            Intent target = new Intent(Intent.ACTION_VIEW);
            target.setDataAndType(Uri.parse(this.announcement.getAttachment()), "application/pdf");
            target.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

            startActivity(target);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers on every resume, so connected follows network changes while this screen is
        // in front.
        WWWApplication.getInstance().setConnectivityListener(this);
    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only stores the state; it neither refetches nor shows the snackbar.
        connected = isConnected;
    }

    public boolean checkConnection(){
        return ConnectivityReceiver.isConnected();
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fetch still running leaves the dialog up; it goes with the screen.
        progressDialog.dismiss();

        try {
            unregisterReceiver(new ConnectivityReceiver());

        }
        catch (Exception e){
            e.printStackTrace();

        }
    }

    public void showSnack(boolean isConnected) {
        // The catch absorbs the case where no snackbar exists yet, because snackbar is still null
        // then.
        if(isConnected){
            try {
                snackbar.dismiss();
            }
            catch (Exception e){

            }
        }

        if(!isConnected) {
            // LENGTH_INDEFINITE keeps the error visible until a later showSnack(true).
            snackbar = Snackbar
                    .make(findViewById(R.id.main), "Internet connection error", Snackbar.LENGTH_INDEFINITE);

            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.cancelled));

            TextView textView = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }


    }

    /**
     * Appends the id to the path, so id "42" requests "Announcements/FindAnnouncementById/42".
     */
    public void getAnnouncement(String announcementId){
        if (connected){
            HttpHandler httpHandler = new HttpHandler(this);
            progressDialog.show();
            httpHandler.makeGet("Announcements/FindAnnouncementById/" + announcementId, new RequestDoneInterface() {
                @Override
                public void onRequestDone(String response) {
                    Gson gson = new Gson();
                    try {
                        // A parse failure or a failure inside populateView lands in the catch, and
                        // the dialog is dismissed on both paths.
                        announcement = gson.fromJson(response, Announcement.class);
                        populateView();
                    } catch (Exception ex) {
                        progressDialog.dismiss();
                        ex.printStackTrace();

                    }

                    progressDialog.dismiss();
                }
            });
        } else {
            // connected is false on this branch, so this always shows the error snackbar.
            showSnack(connected);
        }
    }
}
