/*
 * Shows one testimony, passed in the launching intent as the TESTIMONY extra, and reports a view
 * of it to the server. onCreate fills the date, name, title and text views from that object and
 * sends the view count once per opening. The toolbar, floating menu and navigation methods open
 * other screens. Connectivity callbacks, registered on each resume, update the connected flag and
 * bring the content back into view.
 */
package com.belrilix.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.belrilix.R;
import com.belrilix.interfaces.RequestDoneInterface;
import com.belrilix.models.Testimony;
import com.belrilix.others.ConnectivityReceiver;
import com.belrilix.others.HttpHandler;
import com.belrilix.others.WWWApplication;

public class TestimonyDetailsActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener {
    TextView testimonyDate,testimonyName,testimonyTitle,testimonyText;
    RelativeLayout errorPage;
    LinearLayout mainContent;
    Boolean connected;
    RelativeLayout navLeftView;
    TextView navigationTitle;
    private RelativeLayout fabMenuView;
    ImageView fabMenu;
    Testimony testimony;
    Snackbar snackbar;
    Boolean fabMenuOn = false;

    /**
     * Request code used when opening the add-testimony form.
     */
    private static final int ADD_TESTIMONY_REQUEST = 2189;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimony_details);

        //float button item
        fabMenuView =findViewById(R.id.fab_menu_view);
        fabMenu = findViewById(R.id.fab_menu);
        fabMenuView.setVisibility(View.INVISIBLE);

        navLeftView = findViewById(R.id.toolbarLeftView);
        navigationTitle = findViewById(R.id.toolbarTitle);
        navigationTitle.setText("TESTIMONIES");

        mainContent = findViewById(R.id.main_content);
        errorPage = findViewById(R.id.connection_error);

        testimonyDate = findViewById(R.id.date);
        testimonyName = findViewById(R.id.name);
        testimonyTitle = findViewById(R.id.title);
        testimonyText = findViewById(R.id.testimony);
        // Lets long testimony text scroll inside its own TextView.
        testimonyText.setMovementMethod(new ScrollingMovementMethod());

        // The extra must be present; it is the Testimony that TestimonyActivity.onClick attaches.
        // Its fields go into the views unchanged.
        testimony = getIntent().getParcelableExtra("TESTIMONY");
        testimonyDate.setText(testimony.getDate());
        testimonyTitle.setText(testimony.getTitle());
        testimonyText.setText(testimony.getTestimony());
        testimonyName.setText(testimony.getName());

        connected = checkConnection();

        navLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back from the toolbar starts the list screen as a new activity rather than
                // finishing this one.
                goTestimony(view);
            }
        });

        // Counted once per opening: a recreation after a configuration change sends no increment.
        if (savedInstanceState == null) {
            increaseView();
        }
    }

    public void goParent(View view){
        goTestimony(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // register connection status listener
        WWWApplication.getInstance().setConnectivityListener(this);
    }

    //connectivity changed
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Only the flag and the view visibility change. Nothing is reloaded, since the content
        // came from the intent.
        connected = isConnected;
        mainContent.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.INVISIBLE);
    }

    public boolean checkConnection(){
        return ConnectivityReceiver.isConnected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try
        {
            unregisterReceiver(new ConnectivityReceiver());
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void showSnack(boolean isConnected) {
        if(isConnected){
            try {
                snackbar.dismiss();

            }catch(Exception ex){


            }
        }

        if(!isConnected){
            snackbar = Snackbar
                    .make(findViewById(R.id.main), "Internet connection error", Snackbar.LENGTH_INDEFINITE);

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.cancelled));
            TextView textView = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    /**
     * fabMenuOn records whether the menu is shown, and each tap flips it after animating.
     */
    public void toggleFloatMenu(View view){
        if(!fabMenuOn){
            showFloatMenu();
            fabMenuOn = !fabMenuOn;
        }else{
            hideFloatMenu();
            fabMenuOn = !fabMenuOn;
        }
    }

    public void showFloatMenu(){
        fabMenuView.setVisibility(View.VISIBLE);

        // Slides up from one menu-height below its place and holds the end position.
        TranslateAnimation animate = new TranslateAnimation(0,0,fabMenuView.getHeight(),0);
        animate.setDuration(400);
        animate.setFillAfter(true);
        fabMenuView.startAnimation(animate);
    }

    public void hideFloatMenu(){
        // The menu slides down, then stays INVISIBLE, so it takes no taps.
        TranslateAnimation animate = new TranslateAnimation(0,0,0,fabMenuView.getHeight());
        animate.setDuration(400);
        animate.setFillAfter(false);
        fabMenuView.startAnimation(animate);
        fabMenuView.setVisibility(View.INVISIBLE);
    }

    /**
     * Sends a GET to Testimonies/IncrementViews/ followed by the testimony id; an id of 14 gives
     * Testimonies/IncrementViews/14. The response is ignored.
     */
    public void increaseView(){
            HttpHandler httpHandler = new HttpHandler(this);
            httpHandler.makeGet("Testimonies/IncrementViews/"+ testimony.getId(), new RequestDoneInterface() {
                @Override
                public void onRequestDone(String result) {

                }
            },false);
    }

    public void showTestimonyForm(View view){
        Intent intent = new Intent(TestimonyDetailsActivity.this, AddTestimonyActivity.class);
        startActivityForResult(intent, ADD_TESTIMONY_REQUEST);
    }

    /**
     * Opens MainActivity with LIVE_TITLE and LIVE_ID extras, both set to empty strings.
     */
    public void goMain(View view){
        Intent intent = new Intent(this,MainActivity.class);
        intent.putExtra("LIVE_TITLE", "");
        intent.putExtra("LIVE_ID", "");
        startActivity(intent);
    }

    public void goAnnouncement(View view){
        startActivity(new Intent(this,AnnouncementActivity.class));
    }

    public void goTestimony(View view){
        startActivity(new Intent(this,TestimonyActivity.class));
    }
}
