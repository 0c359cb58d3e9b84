/*
 * Shows a paged list of testimonies from the server, with a drawer grid of navigation links, a
 * floating action menu and pull-to-refresh. onCreate finds the views, starts the first fetch and
 * sets up the listeners. getTestimonies asks for the page at offset and limit. Its callback either
 * replaces the list when offset is 0, or appends the page and scrolls to its first new row, then
 * moves offset on. Scrolling, refresh and connectivity changes all go through getTestimonies, and
 * the fetching flag keeps only one request running at a time. The list's scroll position is saved
 * with the instance state and put back on resume.
 */
package com.belrilix.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrilix.R;
import com.belrilix.adapters.DrawerItemAdapter;
import com.belrilix.adapters.TestimonyAdapter;
import com.belrilix.interfaces.ItemClickListener;
import com.belrilix.interfaces.RequestDoneInterface;
import com.belrilix.models.DashBoardContent;
import com.belrilix.models.Testimony;
import com.belrilix.others.ConnectivityReceiver;
import com.belrilix.others.Constant;
import com.belrilix.others.Helper;
import com.belrilix.others.HttpHandler;
import com.belrilix.others.WWWApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TestimonyActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, ItemClickListener {
    DrawerLayout drawerLayout;
    RelativeLayout menuIcon,closeDrawer;
    ImageView fabMenu;
    TextView navigationTitle;
    GridView gridview;
    TestimonyAdapter testimonyAdapter;
    RelativeLayout errorPage,navRightView;
    ProgressBar progressBar,loadMore;
    LinearLayout mainContent,notifyNew;
    Boolean connected;
    RecyclerView recyclerView;
    Snackbar snackbar;
    RecyclerView.LayoutManager layoutManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ArrayList<Testimony> testimonies;
    /**
     * Request code used when opening the add-testimony form from the floating menu.
     */
    private static final int ADD_TESTIMONY_REQUEST = 2189;
    Boolean fabMenuOn = false;
    /**
     * True from the moment a page request is sent until its callback runs; every request path
     * checks it first.
     */
    Boolean fetching = false;
    private RelativeLayout fabMenuView;
    /**
     * Start index of the next page to request. A value of 0 means the next response replaces the
     * whole list. After each parsed page it grows by limit: 0, 20, 40, and so on.
     */
    private int offset = 0;
    /**
     * Page size sent to the server. It is also the scroll threshold: with fewer than 20 rows
     * loaded, scrolling never asks for more.
     */
    private int limit = 20;
    private static final String  M_STATE = "te_state_o";
    /**
     * Layout manager state: captured in onSaveInstanceState, read back in onRestoreInstanceState
     * and applied in onResume.
     */
    Parcelable recyclerState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_testimony);

        //float button item
        fabMenuView = findViewById(R.id.fab_menu_view);
        fabMenu = findViewById(R.id.fab_menu);
        // The floating menu starts hidden, which matches fabMenuOn starting false.
        fabMenuView.setVisibility(View.INVISIBLE);

        gridview = findViewById(R.id.gridView);
        menuIcon = findViewById(R.id.leftView);
        closeDrawer = findViewById(R.id.toolbarLeftView);

        navigationTitle = findViewById(R.id.toolbarTitle);
        navigationTitle.setText(R.string.menu);

        drawerLayout = findViewById(R.id.drawer_layout);

        // Read before the first getTestimonies call, which uses it to choose between sending a
        // request and showing the error page.
        connected = checkConnection();

        progressBar = findViewById(R.id.progressBar);
        mainContent = findViewById(R.id.main_content);
        errorPage = findViewById(R.id.connection_error);
        loadMore = findViewById(R.id.loading);

        //fill drawer items
        DrawerItemAdapter drawerItemAdapter = new DrawerItemAdapter(this);
        gridview.setAdapter(drawerItemAdapter);

        recyclerView = findViewById(R.id.recyclerView);
        navRightView = findViewById(R.id.toolbarrightView);
        navRightView.setVisibility(View.VISIBLE);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);

        // The full-screen spinner stays up until the first response; every callback branch hides
        // it.
        progressBar.setVisibility(View.VISIBLE);
        // Must come after the findViewById calls above, because the offline branch of
        // getTestimonies changes mainContent, errorPage, loadMore, fabMenu and swipeRefreshLayout
        // straight away.
        getTestimonies();

        notifyNew = findViewById(R.id.notify_new);

        menuIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDrawer(view);
            }
        });

        closeDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDrawer();
            }
        });

        String dashContent = Helper.getPreference(TestimonyActivity.this, "DASH_CONTENT");
        Gson gson = new Gson();

        // The DASH_CONTENT preference holds DashBoardContent as JSON. It is parsed once and kept
        // final so the grid click handler can read the privacy-policy and online-giving URLs from
        // it.
        final DashBoardContent dashBoardContent = gson.fromJson(dashContent, DashBoardContent.class);
        // The new-notification marker is hidden when the stored LAST_NOTIFY text equals the last
        // notification id, compared case-insensitively. For example, a stored "57" and an id of 57
        // hide it; any other pair shows it.
        if (Helper.getPreference(this,"LAST_NOTIFY").equalsIgnoreCase(String.valueOf(dashBoardContent.getLastNotificationId()))) {
            notifyNew.setVisibility(View.INVISIBLE);
        }else{
            notifyNew.setVisibility(View.VISIBLE);
        }

        //grid item click action
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // Position is the index of the tapped grid cell. Cases 0 to 7 open a screen, and
                // any other position does nothing. Position 2 starts a fresh copy of this same
                // activity.
                switch (position){
                    case 0:
                        Intent intent = new Intent(TestimonyActivity.this, BrowserActivity.class);
                        intent.putExtra("url",Constant.DOWNLOADS_URL);
                        intent.putExtra("title","DOWNLOADS");
                        startActivity(intent);
                        break;
                    case 1:
                        //go to radio activity
                        Intent intent1 = new Intent(TestimonyActivity.this, RadioActivity.class);
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(TestimonyActivity.this, TestimonyActivity.class);
                        startActivity(intent2);
                        break;
                    case 3:
                        //go bookstore
                        Intent intent3 = new Intent(TestimonyActivity.this, BrowserActivity.class);
                        intent3.putExtra("url",Constant.ONLINE_BOOKSTORE_URL);
                        intent3.putExtra("title","BOOKSTORE");
                        startActivity(intent3);
                        break;
                    case 4:
                        Intent intent4 = new Intent(TestimonyActivity.this, AnnouncementActivity.class);
                        startActivity(intent4);
                        break;
                    case 5:
                        Intent intent5 = new Intent(TestimonyActivity.this, BrowserActivity.class);
                        intent5.putExtra("url",dashBoardContent.getPrivacyPolicyUrl());
                        intent5.putExtra("title","PRIVACY POLICY");
                        startActivity(intent5);
                        break;
                    case 6:
                        Intent intent6 = new Intent(TestimonyActivity.this, ExploreActivity.class);
                        startActivity(intent6);
                        break;
                    case 7: Intent intent7 = new Intent(TestimonyActivity.this, BrowserActivity.class);
                        intent7.putExtra("url",dashBoardContent.getOnlineGivingUrl());
                        intent7.putExtra("title","ONLINE GIVING");
                        startActivity(intent7);
                        break;
                    default:
                        break;
                }
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Only downward scrolls can start a load.
                if (dy > 0) {
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

                    // A load needs at least one full page on screen and no request in flight; the
                    // fetching check stops repeated scroll events from sending the same page
                    // twice.
                    if (totalItemCount >= limit && !fetching) {
                        // The extra 2 starts the load just before the true end. With 20 rows
                        // (positions 0 to 19), a last visible row of 18 becomes 20, and 20 <= 20
                        // triggers the load. A last visible row of 17 becomes 19 and does not.
                        lastVisibleItem = lastVisibleItem + 2;

                        if (totalItemCount <= (lastVisibleItem)) {
                            //show more option to load more
                            fabMenu.setVisibility(View.INVISIBLE);
                            // The small spinner takes the place of the menu button while the page
                            // loads; the callback swaps them back.
                            loadMore.setVisibility(View.VISIBLE);
                            getTestimonies();
                        }
                    }
                }
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // Resetting to 0 makes the response replace the whole list. If a fetch is already
                // running, getTestimonies does nothing here; that fetch's page is dropped when it
                // arrives and the first page is asked for instead.
                offset = 0;
                getTestimonies();
            }
        });
    }

    /**
     * Brings up the home screen, then finishes through super.onBackPressed. This skips this
     * class's override, which would open MainActivity instead.
     */
    public void exitApp(View view){
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        super.onBackPressed();
    }

    //get all testimonies for display
    public void getTestimonies(){
        if(connected){
            HttpHandler httpHandler = new HttpHandler(this);
            // While a request is running, the call is dropped; a connected call made during a
            // fetch does nothing.
            if(!fetching){
                fetching = true;
                // Keeps the offset this request was made with, so the callback can tell whether a
                // refresh reset offset while the page loaded.
                final int pageOffset = offset;
                // For example, the second page asks for
                // Testimonies/GetTestimonies?offset=20&limit=20.
                httpHandler.makeGet("Testimonies/GetTestimonies?offset="+offset+"&limit="+limit, new RequestDoneInterface() {
                    @Override
                    public void onRequestDone(String result) {
                        // A null or empty response changes neither the list nor offset, so the
                        // next attempt asks for the same page again.
                        if(!TextUtils.isEmpty(result)){
                            Gson gson = new Gson();
                            // Cleared before the possible re-request below, or that call would be
                            // dropped by the fetching guard.
                            fetching = false;
                            // A refresh reset offset while this page loaded: ask for the first page.
                            if(offset != pageOffset){
                                getTestimonies();
                                return;
                            }
                            Type listType = new TypeToken<List<Testimony>>(){}.getType();
                            try {
                                // The first page builds a new adapter around the new list, and the
                                // activity registers as its click listener so onClick can index
                                // testimonies.
                                if(offset == 0){
                                    testimonies = gson.fromJson(result, listType);
                                    testimonyAdapter = new TestimonyAdapter(TestimonyActivity.this, testimonies);
                                    recyclerView.setAdapter(testimonyAdapter);
                                    testimonyAdapter.setClickListener(TestimonyActivity.this);
                                }else{
                                    // Later pages are appended to testimonies, the list handed to
                                    // the adapter on the first page, and the adapter is then told
                                    // the data changed.
                                    ArrayList<Testimony> newTestimonies = gson.fromJson(result, listType);
                                    testimonies.addAll(newTestimonies);
                                    testimonyAdapter.notifyDataSetChanged();

                                    LinearLayoutManager mLayoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
                                    int totalItemCount = mLayoutManager.getItemCount();

                                    // For example, 40 rows after appending 20 gives position 20,
                                    // the first row of the new page.
                                    int firstNewPosition = totalItemCount - newTestimonies.size();
                                    recyclerView.smoothScrollToPosition(firstNewPosition);

                                }

                                // The offset advances by limit, and only when parsing did not
                                // throw.
                                offset = offset + limit;
                            } catch (Exception ex) {
                                // If parsing throws, offset is not advanced, so the next load asks
                                // for the same page. The spinners are also hidden by the lines
                                // after the catch.
                                ex.printStackTrace();
                                progressBar.setVisibility(View.INVISIBLE);
                                loadMore.setVisibility(View.INVISIBLE);
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            // Runs whether or not parsing threw, so every non-empty response
                            // leaves the spinners hidden and the menu button shown.
                            progressBar.setVisibility(View.INVISIBLE);
                            loadMore.setVisibility(View.INVISIBLE);
                            fabMenu.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);

                        }else{
                            fetching = false;
                            progressBar.setVisibility(View.INVISIBLE);
                            loadMore.setVisibility(View.INVISIBLE);
                            fabMenu.setVisibility(View.VISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                },false);
            }
        }else{
            // Offline: no request is sent and fetching is left unchanged; the error page covers
            // the content until a connectivity change brings it back.
            mainContent.setVisibility(View.INVISIBLE);
            errorPage.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.INVISIBLE);
            fabMenu.setVisibility(View.VISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void openDrawer(View view){
        drawerLayout.openDrawer(GravityCompat.START);
    }

    public void closeDrawer(){
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Put back on every resume, not just the first one, because the field is never cleared.
        if (recyclerState != null)
            layoutManager.onRestoreInstanceState(recyclerState);

        // register connection status listener
        WWWApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Also kept in the field, so onResume can reapply it even without a restore.
        recyclerState = layoutManager.onSaveInstanceState();
        outState.putParcelable(M_STATE, recyclerState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            recyclerState = savedInstanceState.getParcelable(M_STATE);
        }
    }

    //connectivity changed
    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {
        // Every change shows the content and hides the error page, connected or not. A list that
        // never loaded is asked for once the connection returns; otherwise the next scroll or
        // refresh uses the new flag.
        connected = isConnected;
        mainContent.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.INVISIBLE);
        if (isConnected && offset == 0) {
            getTestimonies();
        }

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

    public void goNotification(View view){
        startActivity(new Intent(this,NotificationActivity.class));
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
     * fabMenuOn records whether the menu is currently shown, and each tap flips it after
     * animating.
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

        // Slides up from one menu-height below its place. Fill-after holds the end position once
        // the animation finishes.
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
     * The list is already this screen, so this only closes the drawer and the floating menu.
     */
    public void goTestimony(View view){
        closeDrawer();
        hideFloatMenu();
    }

    public void showTestimonyForm(View view){
        Intent intent = new Intent(TestimonyActivity.this, AddTestimonyActivity.class);
        startActivityForResult(intent, ADD_TESTIMONY_REQUEST);
    }

    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data){
        super.onActivityResult( requestCode, resultCode, data);
    }

    /**
     * The position reported by the adapter indexes testimonies. The chosen Testimony travels as
     * the TESTIMONY extra, which TestimonyDetailsActivity reads with getParcelableExtra.
     */
    @Override
    public void onClick(View view, int position) {
        Testimony testimony = testimonies.get(position);
        Intent intent = new Intent(TestimonyActivity.this, TestimonyDetailsActivity.class);
        intent.putExtra("TESTIMONY", testimony);
        startActivity(intent);
    }

    public void goMain(View view){
        goMain();
    }

    public void goMain(){
        startActivity(new Intent(this,MainActivity.class));
    }

    public void goAnnouncement(View view){
        startActivity(new Intent(this,AnnouncementActivity.class));
    }

    public void goParent(View view){
        closeDrawer();
    }

    /**
     * Back opens MainActivity instead of finishing this screen.
     */
    @Override
    public void onBackPressed() {

        goMain();

    }

    /**
     * Opens the same downloads page as drawer position 0.
     */
    public void goDownloads(View view){
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("url",Constant.DOWNLOADS_URL);
        intent.putExtra("title","DOWNLOADS");
        startActivity(intent);
    }
}
