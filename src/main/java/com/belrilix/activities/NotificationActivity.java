/*
 * Shows a paged list of notifications fetched from the server and opens a detail screen for the
 * tapped one. onCreate finds the views and asks for the first page; scrolling near the end,
 * pulling to refresh and regaining the connection all go through getNotifications.
 * getNotifications sends at most one request at a time, using the fetching flag. The shared offset
 * decides what a response does: zero replaces the list and rebuilds the adapter, any other value
 * appends a page. The layout manager's scroll state is saved with the instance state and reapplied
 * in onResume.
 */
package com.belrilix.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belrilix.R;
import com.belrilix.adapters.NotificationAdapter;
import com.belrilix.interfaces.ItemClickListener;
import com.belrilix.interfaces.RequestDoneInterface;
import com.belrilix.models.Notification;
import com.belrilix.others.ConnectivityReceiver;
import com.belrilix.others.Helper;
import com.belrilix.others.HttpHandler;
import com.belrilix.others.WWWApplication;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, ItemClickListener {

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Bundle key under which the list's scroll state is saved and read back.
     */
    private static final String M_STATE = "no_state_o";
    /**
     * Holds the scroll state from onRestoreInstanceState or onSaveInstanceState until onResume
     * applies it; null on a fresh start.
     */
    Parcelable recyclerState;
    Snackbar snackbar;
    /**
     * Read by getNotifications to choose between sending a request and showing the error page.
     */
    Boolean connected;
    TextView navigationTitle;
    RelativeLayout navLeftView;
    RelativeLayout mainContent;
    RelativeLayout errorPage;
    TextView noNotification;
    ProgressBar progressBar;
    Button leftIcon;
    SwipeRefreshLayout swipeRefreshLayout;
    ProgressBar loadMore;
    NotificationAdapter notificationAdapter;
    /**
     * True from the moment a request is sent until its callback runs, so scrolling cannot start a
     * second page request meanwhile.
     */
    Boolean fetching = false;
    private ArrayList<Notification> notifications;
    /**
     * Start index of the next page to ask for; it grows by limit after each page is applied.
     */
    private int offset = 0;
    /**
     * Page size sent to the server, and also the least item count before scrolling asks for more.
     */
    private int limit = 20;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_notification);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        navigationTitle = findViewById(R.id.toolbarTitle);
        navLeftView = findViewById(R.id.toolbarLeftView);
        navigationTitle.setText("Notifications");
        // Must be set before getNotifications below, which reads it.
        connected = checkConnection();
        progressBar = findViewById(R.id.progressBar);
        noNotification = findViewById(R.id.no_notification);
        mainContent = findViewById(R.id.main_content);
        errorPage = findViewById(R.id.connection_error);
        loadMore = findViewById(R.id.loading);
        notifications = new ArrayList<>();
        leftIcon = findViewById(R.id.leftIcon);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout);
        // Every view getNotifications touches is already found above, since it may hide the
        // content or stop the refresh spinner at once.
        getNotifications();
        progressBar.setVisibility(View.VISIBLE);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // check if the scroll is up or down
                if (dy > 0) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int currentLastItem = layoutManager.findLastVisibleItemPosition();
                    // A first page shorter than limit never triggers scroll loading, and fetching
                    // stops a second request while one is out.
                    if (totalItemCount >= limit && !fetching) {
                        // Loads when the last visible row is within two of the end: with 20 items,
                        // last visible position 18 gives 20 <= 20, so the next page is asked for.
                        if (totalItemCount <= (currentLastItem + 2)) {
                            loadMore.setVisibility(View.VISIBLE);
                            getNotifications();
                        }
                    }
                }

            }
        });


        /*
         * go main
         * */
        navLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain(v);
            }
        });


        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                // A zero offset makes the response replace the list instead of appending to it. A
                // page still loading is then dropped and the first page asked again.
                offset = 0;
                getNotifications();
            }
        });

    }

    /**
     * goParent and goMain(View) are click targets that end in goMain(), which starts MainActivity
     * without finishing this screen.
     */
    public void goParent(View v) {
        goMain(v);
    }

    public void goMain(View v) {
        goMain();
    }

    public void goMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only set after a saved-state cycle, so a first start leaves the list at the top.
        if (recyclerState != null) {
            layoutManager.onRestoreInstanceState(recyclerState);
        }
        // register connection status listener
        WWWApplication.getInstance().setConnectivityListener(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Also kept in the field, so an onResume on this same instance can reapply it.
        recyclerState = layoutManager.onSaveInstanceState();
        state.putParcelable(M_STATE, recyclerState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (state != null) {
            recyclerState = state.getParcelable(M_STATE);
        }
    }

    @Override
    public void onNetworkConnectionChanged(boolean isConnected) {

        // Records the state and shows the content again. A list that never loaded is asked for
        // once the connection returns; otherwise getNotifications reads connected on its next call.
        connected = isConnected;
        // The content is shown again on any change, even a loss; the error page only returns when
        // getNotifications runs without a connection.
        mainContent.setVisibility(View.VISIBLE);
        errorPage.setVisibility(View.INVISIBLE);
        if (isConnected && offset == 0) {
            getNotifications();
        }
    }


    public boolean checkConnection() {
        return ConnectivityReceiver.isConnected();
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


    /**
     * snackbar is null until a loss has been shown, and the empty catch absorbs the dismiss call
     * in that case.
     */
    public void showSnack(boolean isConnected) {
        if (isConnected) {
            try {
                snackbar.dismiss();
            } catch (Exception e) {

            }
        }
        if (!isConnected) {
            snackbar = Snackbar.make(findViewById(R.id.main), "Internet connection error", Snackbar.LENGTH_INDEFINITE);

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.cancelled));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }


    /**
     * Builds the query from offset and limit: offset 40 and limit 20 ask for "offset=40&limit=20".
     */
    public void getNotifications() {

        // The first call binds an adapter over the empty list; later calls keep the one bound, so
        // the list keeps its scroll position.
        if (notificationAdapter == null) {
            notificationAdapter = new NotificationAdapter(this, notifications);
            recyclerView.setAdapter(notificationAdapter);
            notificationAdapter.setClickListener(this);
        }

        if (connected) {
            HttpHandler httpHandler = new HttpHandler(this);

            if (!fetching) {
                fetching = true;
                // The offset this request was built with, compared in the callback to spot a
                // refresh that happened while it was loading.
                final int pageOffset = offset;
                httpHandler.makeGet("Announcements/GetNotifications?offset=" + offset + "&limit=" + limit, new RequestDoneInterface() {
                    @Override
                    public void onRequestDone(String response) {
                        if (!TextUtils.isEmpty(response)) {
                            Gson g = new Gson();
                            Type type = new TypeToken<List<Notification>>() {
                            }.getType();
                            // Cleared before the repeat call below, which would otherwise return
                            // without sending anything.
                            fetching = false;
                            // A refresh reset offset while this page loaded: ask for the first page.
                            if (offset != pageOffset) {
                                getNotifications();
                                return;
                            }
                            try {
                                // A first page replaces the list and binds a new adapter over it,
                                // so onClick's index into notifications matches what the adapter
                                // shows.
                                if (offset == 0) {
                                    notifications = g.fromJson(response, type);
                                    notificationAdapter = new NotificationAdapter(NotificationActivity.this, notifications);
                                    recyclerView.setAdapter(notificationAdapter);
                                    notificationAdapter.setClickListener(NotificationActivity.this);
                                    // Stores the first item's id under LAST_NOTIFY; an empty array
                                    // makes get(0) throw, and the catch then shows the
                                    // no-notification message.
                                    Helper.savePreference(NotificationActivity.this, "LAST_NOTIFY", String.valueOf(notifications.get(0).getId()));
                                } else {
                                    loadMore.setVisibility(View.INVISIBLE);
                                    ArrayList<Notification> newNotifications = g.fromJson(response, type);
                                    notifications.addAll(newNotifications);
                                    notificationAdapter.notifyDataSetChanged();
                                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                                    // Scrolls to the first new row: 20 old and 20 new rows give a
                                    // count of 40, so the list moves to position 20.
                                    recyclerView.smoothScrollToPosition(layoutManager.getItemCount() - newNotifications.size());
                                }
                                // Steps by limit, so pages neither overlap nor skip items.
                                offset += limit;
                            } catch (Exception e) {
                                // A response that fails to parse leaves offset where it was, so
                                // the next call asks for the same page again.
                                noNotification.setVisibility(View.VISIBLE);
                                progressBar.setVisibility(View.INVISIBLE);
                                loadMore.setVisibility(View.INVISIBLE);
                                swipeRefreshLayout.setRefreshing(false);
                                e.printStackTrace();
                            }
                            // Runs after both the success path and the catch, so the spinners
                            // always stop once a non-empty response arrives.
                            progressBar.setVisibility(View.INVISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                            loadMore.setVisibility(View.INVISIBLE);
                        } else {
                            fetching = false;
                            noNotification.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.INVISIBLE);
                            loadMore.setVisibility(View.INVISIBLE);
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                });
            }
        } else {
            // Without a connection no request is sent and the error page takes the place of the
            // list.
            mainContent.setVisibility(View.INVISIBLE);
            errorPage.setVisibility(View.VISIBLE);
            loadMore.setVisibility(View.INVISIBLE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view, int position) {
        // position comes from the adapter, which is always built over this same notifications
        // list.
        Notification notification = notifications.get(position);
        Intent intent = new Intent(this, AnnouncementDetailsActivity.class);
        intent.putExtra("NOTIFICATION", notification.getId());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Back opens MainActivity rather than returning to the previous screen.
        goMain();
    }
}
