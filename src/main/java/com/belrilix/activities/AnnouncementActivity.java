/*
 * Shows a paged list of announcements loaded from the server and opens a details screen for a
 * tapped item. getAnnouncements sends offset and limit through HttpHandler; a response for offset
 * zero builds a new list and adapter, later ones are appended, and offset moves on by limit after
 * each parsed page. The scroll listener asks for the next page near the end, a swipe refresh
 * resets offset to zero, and a returning connection loads the list if no page has been parsed yet.
 * The fetching flag keeps one request at a time, and the page offset captured with each request
 * lets a stale page be dropped after a refresh. The list's scroll position is saved with the
 * instance state and reapplied in onResume.
 */
package com.belrilix.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrilix.R;
import com.belrilix.adapters.AnnouncementAdapter;
import com.belrilix.interfaces.ItemClickListener;
import com.belrilix.interfaces.RequestDoneInterface;
import com.belrilix.models.Announcement;
import com.belrilix.others.ConnectivityReceiver;
import com.belrilix.others.Constant;
import com.belrilix.others.HttpHandler;
import com.belrilix.others.WWWApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class AnnouncementActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener,ItemClickListener {
    RelativeLayout navLeftView;
    TextView navigationTitle;
    ProgressBar progressBar;
    LinearLayout mainContent;
    RelativeLayout errorPage;
    Snackbar snackbar;
    /**
     * Unboxed by getAnnouncements, so onCreate must set it before the first request.
     */
    Boolean connected;
    ProgressBar loadMore;
    /**
     * Bundle key under which the layout manager's scroll state is stored.
     */
    private static final String M_STATE = "ann_state_o";
    /**
     * True while a page request is pending; the callback clears it on both empty and non-empty
     * responses.
     */
    Boolean fetching = false;
    /**
     * offset is the start of the next page and grows by limit after each successful load; limit
     * is the page size sent to the server.
     */
    private int offset = 0, limit = 20;
    /**
     * Scroll listener, adapter and click handling all work through this list view.
     */
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    AnnouncementAdapter announcementAdapter;
    /**
     * Backing list shared with the adapter; later pages are added to this same list, and onClick
     * looks items up in it by position.
     */
    ArrayList<Announcement> announcements;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Scroll state kept across pause and resume, and across recreation through the bundle.
     */
    Parcelable recyclerState;

    /**
     * Builds the list view, toolbar, spinners and listeners and starts the first page request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);

        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        //Initialize Toolbar Elements
        navigationTitle = findViewById(R.id.toolbarTitle);
        navLeftView = findViewById(R.id.toolbarLeftView);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        navigationTitle.setText("Announcements");

        connected = checkConnection();

        progressBar = findViewById(R.id.progressBar);
        mainContent = findViewById(R.id.main_content);
        errorPage  = findViewById(R.id.connection_error);

        loadMore = findViewById(R.id.loading);

        //show Progressbar
        progressBar.setVisibility(View.VISIBLE);

        // The first load runs with offset zero, so its response creates the list and adapter.
        getAnnouncements();

        // implement setOnScrollListener
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Paging is only considered while scrolling down.
                if (dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();

                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                    // A list shorter than one page is taken as complete and never pages; with
                    // limit 20, a first response of 12 items stops here.
                    if(totalItemCount>=limit){
                        // Loads the next page when the last visible item is within two of the end:
                        // with 40 items, position 38 gives 40 <= 40 and loads, position 37 gives
                        // 40 <= 39 and does not.
                        if (!fetching && (totalItemCount <= (lastVisibleItem + 2 ))) {
                            loadMore.setVisibility(View.VISIBLE);
                            getAnnouncements();
                        }
                    }
                }
            }
        });

        //Go main
        navLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain(v);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped by every completion path of getAnnouncements.
                swipeRefreshLayout.setRefreshing(true);
                // Resetting offset makes the response replace the list and adapter instead of
                // appending. A page still loading is then dropped and the first page asked again.
                offset = 0;
                getAnnouncements();
            }
        });
    }

    //Parent go
    public void goParent(View view) {
        // Same behaviour as the toolbar button.
        goMain(view);
    }

    public void goMain(View view) {
        goMain();
    }

    public void goMain(){
        // Starts MainActivity without finishing this screen.
        startActivity(new Intent(this, MainActivity.class));
    }

    //Connectivity Implementation
    @Override
    protected void onResume() {
        // The saved scroll position is reapplied here, after the layout manager already exists.
        super.onResume();

        //Load saved recycler view instance state
        if (recyclerState != null) {
            layoutManager.onRestoreInstanceState(recyclerState);
        }

        // Manage events for network listener
        WWWApplication.getInstance().setConnectivityListener(this);
    }

    @Override

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        //SavedRecycler state instance
        recyclerState = layoutManager.onSaveInstanceState();
        // The state is kept both in the field, for a plain pause and resume, and in the bundle,
        // for recreation.
        outState.putParcelable(M_STATE, recyclerState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Restores the scroll state from the bundle so onResume can apply it.
        if (savedInstanceState != null)
            recyclerState = savedInstanceState.getParcelable(M_STATE);
    }

    // Network connectivity change callback
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Shows the content and hides the error page on every change, whether connected or not.
        // A list that never loaded is asked for once the connection returns.
        connected = isConnected;
        // Both views are reset here, so the error page left by an offline load disappears once any
        // change is reported.
        mainContent.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.INVISIBLE);
        // Offset zero means no page has been parsed yet, for example when the first load happened
        // offline.
        if (isConnected && offset == 0) {
            getAnnouncements();
        }
    }

    //Check connection
    public boolean checkConnection() {
        return ConnectivityReceiver.isConnected();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(new ConnectivityReceiver());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    // Showing the status in Snackbar
    public void showSnack(boolean isConnected) {
        // The dismiss is wrapped because snackbar stays null until a failed-connection snack is
        // first built.
        try{
            if(isConnected){

                snackbar.dismiss();
            }
        }catch (Exception e){

        }

        if(!isConnected){
            //Setup Pop alert here
            CoordinatorLayout coordinatorLayout = findViewById(R.id.main);
            // The DISMISS action has an empty handler; pressing an action closes a Material
            // snackbar on its own.
            snackbar = Snackbar
                    .make(coordinatorLayout, "Connection Error", Snackbar.LENGTH_INDEFINITE)
                    .setAction("DISMISS", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });

            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.cancelled));
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    //Get Announcements
    public void getAnnouncements(){
        // Reads the connected flag set in onCreate and updated by onNetworkConnectionChanged.
        if(connected){
            HttpHandler httpHandler = new HttpHandler(this);
            // A call while a request is pending does nothing, although the handler object is still
            // created.
            if(!fetching) {
                fetching = true;
                // Captured so the callback can tell whether a refresh changed offset while this
                // page loaded.
                final int pageOffset = offset;
                // Query parameters follow the page state; with offset 40 and limit 20 the server
                // is asked for items from position 40 on, 20 at most.
                httpHandler.makeGet("Announcements/GetAnnouncements?offset="+offset+"&limit="+limit, new RequestDoneInterface() {
                    @Override
                    public void onRequestDone(String response) {
                        //Check response empty
                        if(!TextUtils.isEmpty(response)){
                            Gson gson = new Gson();
                            // Fetching is cleared before the stale check so the nested call is not
                            // blocked; for example a page sent at offset 40, with offset reset to
                            // 0 by a refresh, is dropped and the first page is requested.
                            fetching = false;
                            // A refresh reset offset while this page loaded: ask for the first page.
                            if(offset != pageOffset){
                                getAnnouncements();
                                return;
                            }
                            // The type token tells Gson to build a list of Announcement objects
                            // from the JSON array.
                            Type listType = new TypeToken<List<Announcement>>(){}.getType();
                            try {
                                // A first page replaces the list and adapter instead of appending,
                                // which is how a refresh discards older items.
                                if(offset==0){
                                    //create list
                                    announcements = gson.fromJson(response, listType);
                                    // create an adapter
                                    announcementAdapter = new AnnouncementAdapter(AnnouncementActivity.this, announcements);

                                    // set the adapter on recycler view
                                    recyclerView.setAdapter(announcementAdapter);

                                    // on item list clicked
                                    announcementAdapter.setClickListener(AnnouncementActivity.this);
                                }else{
                                    // Later pages are parsed separately and added to the shared
                                    // list so the existing adapter sees them.
                                    ArrayList<Announcement> newAnnouncements = gson.fromJson(response, listType);
                                    //add to the part to the main variable
                                    announcements.addAll(newAnnouncements);

                                    // The whole list is redrawn after the append.
                                    announcementAdapter.notifyDataSetChanged(); // notify adapter
                                    LinearLayoutManager llm = (LinearLayoutManager) recyclerView.getLayoutManager();
                                    // Scrolls to the first new item: after appending 20 items to
                                    // 20 there are 40, and 40 - 20 gives position 20.
                                    recyclerView.smoothScrollToPosition(llm.getItemCount() - newAnnouncements.size());
                                }
                                // Offset only advances when parsing succeeded; after a parse error
                                // the same page is asked for again on the next trigger.
                                offset = offset + limit;
                            }catch (Exception e){
                                // A parse error only hides the spinners and prints the trace; the
                                // list keeps its earlier contents.
                                progressBar.setVisibility(View.INVISIBLE);
                                loadMore.setVisibility(View.INVISIBLE);
                                swipeRefreshLayout.setRefreshing(false);
                                e.printStackTrace();
                            }

                            // Reached after both success and parse failure, so the spinners always
                            // stop once a non-empty response is handled.
                            progressBar.setVisibility(View.INVISIBLE);
                            loadMore.setVisibility(View.INVISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        }else{
                            // An empty response counts as a failed load: offset stays put and only
                            // the loading state is cleared.
                            fetching = false;
                            progressBar.setVisibility(View.INVISIBLE);
                            loadMore.setVisibility(View.INVISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        }else{
            // Offline: the error page replaces the list, no request is made and the spinners stop.
            mainContent.setVisibility(View.INVISIBLE);
            // The error page stays until onNetworkConnectionChanged reports any change.
            errorPage.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    //Go Downloads Page
    public void goDownloads(View view) {
        // Opens the downloads address in BrowserActivity, which receives the url and title as
        // extras.
        Intent intent =new Intent(this, BrowserActivity.class);
        intent.putExtra("url", Constant.DOWNLOADS_URL);
        intent.putExtra("title", "DOWNLOADS");
        startActivity(intent);
    }

    //On List Item Click
    @Override
    public void onClick(View view, int position) {
        // The position indexes the shared list, and the whole Announcement is passed under the
        // ANNOUNCEMENT key to the details screen.
        Announcement announcement = announcements.get(position);
        Intent intent =new Intent(this, AnnouncementDetailsActivity.class);
        intent.putExtra("ANNOUNCEMENT", announcement);
        startActivity(intent);
    }

    /**
     * Back starts MainActivity instead of finishing this screen.
     */
    @Override
    public void onBackPressed() {
        //Go back to main activity
        goMain();
    }
}
