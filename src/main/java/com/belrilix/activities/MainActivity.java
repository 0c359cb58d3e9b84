/*
 * Runs the home screen: a live-stream player area that falls back to a radio shortcut, a list of
 * dashboard cards, a navigation drawer grid and a sliding menu, each of which opens other screens.
 * The live video id and title start from saved preferences and can later be replaced by a
 * broadcast or by a pull-to-refresh request; each of these paths updates liveVideoId and
 * liveVideoTitle and then calls setUpLiveStream to switch the visible widgets. Dashboard text
 * comes from DashBoardContent and feeds prepareDashBoardContent and prepareThemePopUp, which
 * onCreate calls only after the views they touch are found. Connectivity reports keep the
 * connected flag current, and that flag gates refresh requests.
 */
package com.belrilix.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.gson.Gson;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerFullScreenListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;
import com.belrilix.R;
import com.belrilix.adapters.DashAdapter;
import com.belrilix.adapters.DrawerItemAdapter;
import com.belrilix.adapters.MonthlyBookAdapter;
import com.belrilix.interfaces.ItemClickListener;
import com.belrilix.interfaces.RequestDoneInterface;
import com.belrilix.models.DashBoardContent;
import com.belrilix.models.DashItem;
import com.belrilix.models.MonthlyBook;
import com.belrilix.models.MonthlyTheme;
import com.belrilix.others.ConnectivityReceiver;
import com.belrilix.others.Constant;
import com.belrilix.others.FullScreenHelper;
import com.belrilix.others.Helper;
import com.belrilix.others.HttpHandler;
import com.belrilix.others.WWWApplication;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network changes reach onNetworkConnectionChanged once onResume registers this activity, and taps
 * on dashboard cards reach onClick(View, int) through the DashAdapter.
 */
public class MainActivity extends YouTubeBaseActivity
        implements ConnectivityReceiver.ConnectivityReceiverListener, ItemClickListener {

    RecyclerView.LayoutManager layoutManager;
    DrawerLayout drawerLayout;
    RecyclerView booksView;
    LinearLayout shareDiv;
    GridView gridview;
    RelativeLayout navLeftView, navRightView, closeDrawer;
    private RelativeLayout fabMenuView;
    Snackbar snackbar;
    Gson gson;
    /**
     * Whether the sliding menu is shown; toggleFloatMenu flips it after each show or hide.
     */
    Boolean fabMenuOn = false;
    TextView navigationTitle, extraTitle;
    /**
     * True while a live-stream request is pending; getLiveStream sets it and clears it when the
     * response arrives.
     */
    Boolean fetching = false;
    Boolean fullScreen = false;
    private TextView liveTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FullScreenHelper fullScreenHelper = new FullScreenHelper(this);
    private static final int RECOVERY_REQUEST = 1;
    private YouTubePlayerView youTubeView;
    private DashBoardContent dashBoardContent;
    private MonthlyTheme monthlyTheme;
    private ArrayList<MonthlyBook> monthlyBooks;
    private ArrayList<DashItem> dashItems;
    private RecyclerView recyclerView;
    /**
     * An empty value means no live stream; setUpLiveStream, goRadioView, shareVideo and onCreate
     * test it with TextUtils.isEmpty.
     */
    private String liveVideoId = "";
    private String liveVideoTitle = "";
    private String testimoniesPlaceholder;
    private String announcementsPlaceholder = "";
    View themeOfTheMonthLayout;
    private TextView themeTitle;
    private TextView theme;
    private TextView verse;
    private TextView featuredVideo;
    private RelativeLayout playerFrame;
    private ImageView shareIcon,radioIcon;
    /**
     * Static, so it is shared by every instance of this class; it is set when a player reports
     * ready, and mReceiver loads broadcast ids into it.
     */
    private static YouTubePlayer youTubePlayer;
    /** This screen's own player, set when it reports ready; a refresh loads into it. */
    private YouTubePlayer ownPlayer;
    Boolean connected;
    ImageView noLiveStream;
    PopupWindow themeOfTheMonthPopup;
    /**
     * Set in onCreate only when a stored id exists and the launching intent has the FULL extra;
     * the ready player then opens FullScrrenActivity instead of adding the fullscreen listener.
     */
    Boolean goFullScreen = false;
    private LinearLayout notifyNew;
    /**
     * Key under which the dashboard list's scroll state is kept in the instance-state bundle.
     */
    private static final String M_STATE = "h_state_o";
    /**
     * Action of the broadcast, carrying LIVE_ID and LIVE_TITLE, that mReceiver hears.
     */
    public static final String LIVE_STREAM_ACTION = "com.belrilix.LIVE_STREAM";
    /**
     * Saved in onSaveInstanceState and read back in onRestoreInstanceState, then applied in
     * onResume, which runs after the restore.
     */
    Parcelable recyclerState;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        youTubeView = findViewById(R.id.youtube_view);
        recyclerView = findViewById(R.id.recyclerView);
        playerFrame = findViewById(R.id.player_layout);
        gson = new Gson();


        drawerLayout = findViewById(R.id.drawer_layout);
        liveTitle = findViewById(R.id.title);

        fabMenuView = findViewById(R.id.fab_menu_view);
        featuredVideo = findViewById(R.id.featured_video);

        fabMenuView.setVisibility(View.INVISIBLE);
        gridview = findViewById(R.id.gridView);
        closeDrawer = findViewById(R.id.toolbarLeftView);
        navigationTitle = findViewById(R.id.toolbarTitle);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        notifyNew = findViewById(R.id.notify_new);
        noLiveStream = findViewById(R.id.no_live_stream);

        navLeftView = findViewById(R.id.leftView);
        navRightView = findViewById(R.id.toolbarrightView);
        navRightView.setVisibility(View.VISIBLE);

        navigationTitle.setText(R.string.menu);


        DrawerItemAdapter drawerItemAdapter = new DrawerItemAdapter(this);
        gridview.setAdapter(drawerItemAdapter);

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // Besides returning the state, checkConnection shows the error snackbar at once when
        // offline, so it must run after setContentView supplies the R.id.main anchor.
        connected = checkConnection();
        shareDiv = findViewById(R.id.sharediv);


        // Stored values seed the stream; with an empty id no player is initialized here, and
        // setUpLiveStream later shows the radio fallback.
        liveVideoId = Helper.getPreference(MainActivity.this, "LIVE_ID");
        liveVideoTitle = Helper.getPreference(MainActivity.this, "LIVE_TITLE");

        if (!TextUtils.isEmpty(liveVideoId)) {
            initYouTubePlayerView();
            if (getIntent().hasExtra("FULL")) {
                goFullScreen = true;
            }
        }

        // Theme, books and placeholders must be read before prepareDashBoardContent and
        // prepareThemePopUp, which use these fields.
        dashBoardContent = DashBoardContent.getDashBoardContent();
        monthlyBooks = dashBoardContent.getBooksofTheMonth();
        monthlyTheme = dashBoardContent.getThemeOfTheMonth();
        testimoniesPlaceholder = dashBoardContent.getTestimoniesPlaceholder();
        announcementsPlaceholder = dashBoardContent.getAnnouncementsPlaceholder();
        shareIcon = findViewById(R.id.share);
        radioIcon = findViewById(R.id.radio);
        extraTitle = findViewById(R.id.extra_title);

        // Builds dashItems, so it must come before the adapter below, which receives that list.
        prepareDashBoardContent();

        DashAdapter adapter = new DashAdapter(MainActivity.this, dashItems);
        recyclerView.setAdapter(adapter);
        adapter.setClickListener(this);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The popup layout is inflated once without a parent and reused on every show; the theme
        // views and book list are looked up inside it.
        themeOfTheMonthLayout = layoutInflater.inflate(R.layout.theme_of_the_month_pop_up, null, false);
        themeTitle = themeOfTheMonthLayout.findViewById(R.id.month);
        theme = themeOfTheMonthLayout.findViewById(R.id.theme);
        verse = themeOfTheMonthLayout.findViewById(R.id.verse);
        booksView = themeOfTheMonthLayout.findViewById(R.id.booksView);
        booksView.setHasFixedSize(true);
        RecyclerView.LayoutManager manager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.VERTICAL, false);
        booksView.setLayoutManager(manager);


        navLeftView.setOnClickListener(new View.OnClickListener() {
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


        // Needs shareIcon, radioIcon and extraTitle, which are found above.
        setUpLiveStream();


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {

                // The position is the index of the tapped grid cell; positions 0 to 7 each open
                // one screen, and any other position does nothing.
                switch (position) {
                    case 7:
                        Intent intent = new Intent(MainActivity.this, BrowserActivity.class);
                        // The giving and privacy addresses come from the dashboard content, while
                        // the downloads and bookstore addresses come from Constant.
                        intent.putExtra("url", dashBoardContent.getOnlineGivingUrl());
                        intent.putExtra("title", "ONLINE GIVING");
                        startActivity(intent);
                        break;

                    case 6:
                        Intent exploreActivity = new Intent(MainActivity.this, ExploreActivity.class);
                        startActivity(exploreActivity);
                        break;


                    case 1:
                        Intent radioActivity = new Intent(MainActivity.this, RadioActivity.class);
                        startActivity(radioActivity);
                        break;

                    case 3:
                        Intent bookstoreActivity = new Intent(MainActivity.this, BrowserActivity.class);
                        bookstoreActivity.putExtra("url", Constant.ONLINE_BOOKSTORE_URL);
                        bookstoreActivity.putExtra("title", "BOOKSTORE");
                        startActivity(bookstoreActivity);
                        break;

                    case 0:
                        Intent downloadsActivity = new Intent(MainActivity.this, BrowserActivity.class);
                        downloadsActivity.putExtra("url", Constant.DOWNLOADS_URL);
                        downloadsActivity.putExtra("title", "DOWNLOADS");
                        startActivity(downloadsActivity);
                        break;

                    case 5:
                        Intent privacyPolicyActivity = new Intent(MainActivity.this, BrowserActivity.class);
                        privacyPolicyActivity.putExtra("url", dashBoardContent.getPrivacyPolicyUrl());
                        privacyPolicyActivity.putExtra("title", "PRIVACY POLICY");
                        startActivity(privacyPolicyActivity);
                        break;

                    case 4:
                        Intent announcementActivity = new Intent(MainActivity.this, AnnouncementActivity.class);
                        startActivity(announcementActivity);
                        break;


                    case 2:
                        Intent testimonyActivity = new Intent(MainActivity.this, TestimonyActivity.class);
                        startActivity(testimonyActivity);
                        break;
                    default:
                        break;
                }

            }
        });

        // Fills the popup views found above, so it runs after they are looked up.
        prepareThemePopUp();
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // getLiveStream stops the refresh spinner itself, both when offline and
                        // once a response arrives.
                        getLiveStream();


                    }
                }
        );

        // From API 33 the receiver is registered as not exported, so only broadcasts sent from
        // this app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, new IntentFilter(LIVE_STREAM_ACTION), RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, new IntentFilter(LIVE_STREAM_ACTION));
        }

    }


    /**
     * Initialization is asynchronous; the ready callback stores the player in both fields, shows
     * the title and starts liveVideoId at second 0. Because the id is read at ready time, an id
     * changed by getLiveStream before then is the one that plays.
     */
    private void initYouTubePlayerView() {
        youTubeView.initialize(new YouTubePlayerInitListener() {
            @Override
            public void onInitSuccess(@NonNull final YouTubePlayer initializedYouTubePlayer) {
                initializedYouTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                    @Override
                    public void onReady() {

                        youTubePlayer = initializedYouTubePlayer;
                        ownPlayer = initializedYouTubePlayer;


                        liveTitle.setText(Helper.formatTitle(liveVideoTitle));
                        initializedYouTubePlayer.loadVideo(liveVideoId, 0);
                        if (goFullScreen) {
                            Intent intent = new Intent(MainActivity.this,
                                    FullScrrenActivity.class);
                            startActivity(intent);
                        } else {
                            // The listener is added only on the embedded path; on the FULL path
                            // the fullscreen screen is opened directly.
                            addFullScreenListenerToPlayer();
                        }

                    }
                });
            }
        }, true);
    }

    /**
     * Entering fullscreen in the embedded view hands playback off to FullScrrenActivity; leaving
     * fullscreen needs no action here.
     */
    private void addFullScreenListenerToPlayer() {
        youTubeView.addFullScreenListener(new YouTubePlayerFullScreenListener() {
            @Override
            public void onYouTubePlayerEnterFullScreen() {
                Intent intent = new Intent(MainActivity.this,
                        FullScrrenActivity.class);
                startActivity(intent);
            }

            @Override
            public void onYouTubePlayerExitFullScreen() {
            }

        });
    }


    public void goPlayStore(View view) {
    }

    /**
     * Acts only while there is no live id; during a stream the same spot offers sharing instead,
     * so the tap does nothing.
     */
    public void goRadioView(View view) {
        if (TextUtils.isEmpty(liveVideoId)) {
            startActivity(new Intent(MainActivity.this, RadioActivity.class));
        }
    }

    public void goParent(View view) {
        closeDrawer();
    }

    @Override
    public void onClick(View view, int position) {
        // Positions follow the order built in prepareDashBoardContent: the theme card (when there
        // is one), then testimonies, then announcements.
        switch (monthlyTheme == null ? position + 1 : position) {
            // Reached only when a theme exists. For example, with no theme a tap on row 0
            // (Testimonies) is shifted to case 1.
            case 0:
                showThemeOfTheMonthPopUp();
                break;


            case 1:
                Intent testimonyActivity = new Intent(MainActivity.this, TestimonyActivity.class);
                startActivity(testimonyActivity);
                break;


            case 2:
                Intent announcementActivity = new Intent(MainActivity.this, AnnouncementActivity.class);
                startActivity(announcementActivity);
                break;
            default:
                break;
        }

    }


    /**
     * Brings the home screen to the front, releases the player, then finishes through
     * super.onBackPressed, which skips this class's drawer and fullscreen checks.
     */
    public void exitApp(View view) {


        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(startMain);
        youTubeView.release();
        super.onBackPressed();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // The action-bar home button opens the same start-side drawer as the left toolbar
            // view.
            case android.R.id.home:
                drawerLayout.openDrawer(GravityCompat.START);
                return true;


            default:
                return super.onOptionsItemSelected(item);
        }
    }


    public void openDrawer(View view) {
        drawerLayout.openDrawer(GravityCompat.START);
    }


    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    public void shareVideo(View view) {
        if (!TextUtils.isEmpty(liveVideoId)) {


            Uri uri = Uri.parse("https://www.youtube.com/watch?v=" + liveVideoId);


            String url = uri.toString();
            String message = liveVideoTitle;

            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, message + " :" + url);
            startActivity(Intent.createChooser(sendIntent, "Share via"));
        }
    }


    public void goMain(View view) {
        toggleFloatMenu(view);


    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is also kept in the field, so an onResume in this same instance reapplies it.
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

    @Override
    protected void onResume() {
        super.onResume();
        // Applied here because onResume follows onRestoreInstanceState and the adapter from
        // onCreate is already set.
        if (recyclerState != null) {
            layoutManager.onRestoreInstanceState(recyclerState);
        }
        // Registers again on each resume, so the application object forwards connectivity changes
        // to this activity.
        WWWApplication.getInstance().setConnectivityListener(this);

    }


    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // The flag changes, and a returning connection dismisses the connection-error snackbar.
        connected = isConnected;
        // A lost connection only clears the flag; the error snackbar is created only through
        // checkConnection.
        if (isConnected) {
            showSnack(true);
        }


    }

    /**
     * Reads the current state, updates the snackbar to match and returns the state to the caller.
     */
    public boolean checkConnection() {
        boolean isConnected = ConnectivityReceiver.isConnected();
        showSnack(isConnected);
        return isConnected;
    }

    // Showing the status in Snackbar
    public void showSnack(boolean isConnected) {

        if (isConnected) {
            // snackbar stays null until an offline call creates one, so the dismiss sits inside a
            // catch.
            try {
                snackbar.dismiss();
            } catch (Exception e) {

            }
        }

        if (!isConnected) {
            // The indefinite snackbar stays until a later connected report dismisses it; each
            // offline call makes a new one and replaces the field.
            snackbar = Snackbar
                    .make(findViewById(R.id.main), "Internet connection error", Snackbar.LENGTH_INDEFINITE);

            // Changing background and message text color

            snackbar.getView().setBackgroundColor(ContextCompat.getColor(this, R.color.cancelled));

            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Unregistering sits in a try, so a failure is only printed and the destroy still
        // completes.
        try {
            unregisterReceiver(mReceiver);
            unregisterReceiver(new ConnectivityReceiver());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    public void toggleFloatMenu(View view) {
        // The flag flips only after the show or hide has started, so it records the state just
        // entered.
        if (!fabMenuOn) {
            showFloatMenu();
            fabMenuOn = !fabMenuOn;
        } else {
            hideFloatMenu();
            fabMenuOn = !fabMenuOn;
        }


    }


    public void showFloatMenu() {
        fabMenuView.setVisibility(View.VISIBLE);
        // Starts one menu height below its place and slides up over 400 ms; fillAfter keeps the
        // end position. For example, a 300 px menu starts 300 px lower. A height of 0 gives no
        // visible slide.
        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                fabMenuView.getHeight(),
                0);
        animate.setDuration(400);
        animate.setFillAfter(true);
        fabMenuView.startAnimation(animate);
    }

    /**
     * Slides the menu down by its own height, then leaves it INVISIBLE, so it takes no taps.
     */
    public void hideFloatMenu() {

        TranslateAnimation animate = new TranslateAnimation(
                0,
                0,
                0,
                fabMenuView.getHeight());
        animate.setDuration(400);
        // Without fill-after, the view returns to its laid-out position once the slide ends, so
        // the next show starts from there.
        animate.setFillAfter(false);
        fabMenuView.startAnimation(animate);
        fabMenuView.setVisibility(View.INVISIBLE);
    }


    public void goTestimony(View view) {
        startActivity(new Intent(MainActivity.this, TestimonyActivity.class));
    }

    public void goAnnouncement(View view) {
        startActivity(new Intent(MainActivity.this, AnnouncementActivity.class));
    }

    /**
     * Opens the same browser page as drawer position 0.
     */
    public void goDownloads(View view) {
        Intent intent = new Intent(MainActivity.this, BrowserActivity.class);
        intent.putExtra("url", Constant.DOWNLOADS_URL);
        intent.putExtra("title", "DOWNLOADS");
        startActivity(intent);
    }

    public void goNotification(View view) {
        startActivity(new Intent(MainActivity.this, NotificationActivity.class));
    }

    public void goRadio(View view) {
        startActivity(new Intent(MainActivity.this, RadioActivity.class));
    }

    /**
     * Opens the same browser page as drawer position 3.
     */
    public void goBookstore(View view) {
        Intent intent = new Intent(MainActivity.this, BrowserActivity.class);
        intent.putExtra("url", Constant.ONLINE_BOOKSTORE_URL);
        intent.putExtra("title", "BOOKSTORE");
        startActivity(intent);
    }


    /**
     * A broadcast without a LIVE_ID, or with an empty one, is ignored; otherwise the title and id
     * are replaced, the video starts at second 0 and the widgets switch to the live state.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!TextUtils.isEmpty(intent.getStringExtra("LIVE_ID"))) {
                liveVideoTitle = intent.getStringExtra("LIVE_TITLE");
                liveVideoId = intent.getStringExtra("LIVE_ID");
                // Loads into the shared static player, which holds whichever player last reported
                // ready.
                youTubePlayer.loadVideo(liveVideoId, 0);
                setUpLiveStream();
            }
        }
    };


    @Override
    public void onBackPressed() {

        // Back is handled in order: an open drawer closes first, then a fullscreen player exits
        // fullscreen, and only then does the app leave.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            closeDrawer();
        } else {

            if (youTubeView.isFullScreen()) {
                youTubeView.exitFullScreen();
            } else {
                // The home screen is brought to the front with a new task before this activity
                // finishes.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
                super.onBackPressed();
            }


        }

    }

    /**
     * Builds the card list that onClick's positions follow, and sets the new-notification badge.
     * The badge hides only when the stored LAST_NOTIFY value equals the latest notification id as
     * a string, ignoring case; for example, a stored "12" with latest id 12 hides it.
     */
    public void prepareDashBoardContent() {
        dashItems = new ArrayList<>();
        if (monthlyTheme != null) {
            // The subtitle joins period and theme; for example, period "March" and theme "Faith"
            // give "March - Faith". The scripture is passed as the last value.
            dashItems.add(new DashItem("Theme Of The Month", monthlyTheme.getPeriod() + " - " + monthlyTheme.getTheme(), R.drawable.ic_word_of_today, monthlyTheme.getScripture()));

        }

        dashItems.add(new DashItem("Testimonies", testimoniesPlaceholder, R.drawable.ic_testimonies, ""));
        dashItems.add(new DashItem("Announcements", announcementsPlaceholder, R.drawable.ic_announcement, ""));
        if (Helper.getPreference(MainActivity.this, "LAST_NOTIFY").equalsIgnoreCase(String.valueOf(dashBoardContent.getLastNotificationId()))) {
            notifyNew.setVisibility(View.INVISIBLE);
        } else {
            notifyNew.setVisibility(View.VISIBLE);
        }


    }

    /**
     * Fills the popup once; with no theme the text views keep their layout text, and with no book
     * list no adapter is set.
     */
    public void prepareThemePopUp() {
        if (monthlyTheme != null) {
            theme.setText(monthlyTheme.getTheme());
            verse.setText(monthlyTheme.getScripture());

        }
        if (monthlyBooks != null) {
            MonthlyBookAdapter adapter = new MonthlyBookAdapter(MainActivity.this, monthlyBooks);
            booksView.setAdapter(adapter);
        }
    }

    /**
     * Builds a new popup sized to the full display on each show, around the same inflated layout.
     * It is reached only through onClick case 0, which is mapped only when monthlyTheme is not
     * null, so the title read below has a theme.
     */
    public void showThemeOfTheMonthPopUp() {

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int height = dm.heightPixels;
        int width = dm.widthPixels;

        themeOfTheMonthPopup = new PopupWindow(themeOfTheMonthLayout, width, height, true);
        themeOfTheMonthPopup.setAnimationStyle(android.R.style.Animation_Dialog);
        themeOfTheMonthPopup.setFocusable(true);
        themeOfTheMonthPopup.setOutsideTouchable(true);
        // The title is set on each show, while theme and verse are set once in prepareThemePopUp.
        themeTitle.setText(monthlyTheme.getTitle());
        themeOfTheMonthPopup.showAtLocation(themeOfTheMonthLayout, Gravity.CENTER, 0, 0);


    }

    /**
     * Dismisses the popup from the latest show.
     */
    public void closeThemeDetails(View view) {
        themeOfTheMonthPopup.dismiss();
    }


    public void getLiveStream() {

        // fetching blocks overlapping requests. Both it and the refresh spinner are reset as soon
        // as a response arrives, before any parsing. Offline, the pull's spinner stops at once.
        if (connected && !fetching) {
            fetching = true;
            swipeRefreshLayout.setRefreshing(true);
            HttpHandler httpHandler = new HttpHandler(MainActivity.this);
            // Sends a GET to the relative path "Dashboard/livestreaming" through HttpHandler; the
            // callback runs once with the response body.
            httpHandler.makeGet("Dashboard/livestreaming", new RequestDoneInterface() {
                @Override
                public void onRequestDone(String response) {
                    fetching = false;
                    swipeRefreshLayout.setRefreshing(false);
                    try {
                        Log.d("VSTAR_LOG_LIVE_RESPONSE", "VSTAR_LOG:" + response);
                        // The response must hold a boolean status, plus liveStreamingUrl and title
                        // for a stream to be taken.
                        JSONObject jsonObject = new JSONObject(response);
                        // A missing key throws JSONException, and the response is then only logged.
                        // A null address or title is no stream.
                        Boolean status = jsonObject.getBoolean("status");
                        if (status && !jsonObject.isNull("liveStreamingUrl") && !jsonObject.isNull("title")) {
                            // This screen's player, set up for an earlier id, takes the new one.
                            boolean playerSetUp = !TextUtils.isEmpty(liveVideoId);
                            liveVideoId = (String) jsonObject.get("liveStreamingUrl");
                            liveVideoTitle = (String) jsonObject.get("title");
                            // the video id is the last path segment of the streaming URL
                            try {
                                String[] urlSplit = liveVideoId.split("/");
                                liveVideoId = urlSplit[urlSplit.length - 1];
                            } catch (Exception e) {
                                liveVideoId = "";
                            }

                            if (!TextUtils.isEmpty(liveVideoId)) {
                                // With no earlier id no player exists yet, so one is initialized.
                                // A ready player takes the new title and id directly, and a player
                                // still initializing (ownPlayer null) reads the new id when it
                                // becomes ready.
                                if (!playerSetUp) {
                                    initYouTubePlayerView();
                                } else if (ownPlayer != null) {
                                    liveTitle.setText(Helper.formatTitle(liveVideoTitle));
                                    ownPlayer.loadVideo(liveVideoId, 0);
                                }
                                setUpLiveStream();
                            }

                        }


                    } catch (JSONException e) {

                        Log.d("VSTAR_LOG_LIVE_ERROR", "VSTAR_LOG:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }, false);
        } else if (!fetching) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void startStreamSync(){


    }

    /**
     * Switches the header between two states: an empty id hides the player and shows the
     * placeholder, radio icon and "Radio" label, while a non-empty id shows the player, share icon
     * and "Share" label. shareDiv is changed only in the live branch.
     */
    public void setUpLiveStream() {


        if (TextUtils.isEmpty(liveVideoId)) {
            youTubeView.setVisibility(View.GONE);
            noLiveStream.setVisibility(View.VISIBLE);
            shareIcon.setVisibility(View.INVISIBLE);
            radioIcon.setVisibility(View.VISIBLE);
            extraTitle.setText("Radio");
            featuredVideo.setText(R.string.no_live_stream);


        } else {
            youTubeView.setVisibility(View.VISIBLE);
            noLiveStream.setVisibility(View.GONE);
            shareDiv.setVisibility(View.VISIBLE);
            featuredVideo.setText(R.string.live_now);
            extraTitle.setText("Share");
            shareIcon.setVisibility(View.VISIBLE);
            radioIcon.setVisibility(View.INVISIBLE);
        }


    }

    private void setFullVideo(Boolean isFullscreen) {

        Display display = getWindowManager().getDefaultDisplay();

        Point size = new Point();
        try {
            display.getRealSize(size);
        } catch (NoSuchMethodError err) {
            display.getSize(size);
        }
        int width = size.x;
        int height = size.y;
        if (isFullscreen) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            playerFrame.setLayoutParams(layoutParams);
        } else {

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, 175);
            playerFrame.setLayoutParams(layoutParams);
        }
    }


}
