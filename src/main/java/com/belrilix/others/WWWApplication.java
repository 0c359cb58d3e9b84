package com.belrilix.others;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * The app's Application. It keeps the instance and context for static access, and registers the
 * one ConnectivityReceiver that reports network changes to the current screen's listener.
 */
public class WWWApplication extends Application {

    private static WWWApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static synchronized WWWApplication getInstance() {
        return mInstance;
    }

    public static Context getAppContext() {
        return mInstance.getApplicationContext();
    }

    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
