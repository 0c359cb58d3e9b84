/*
 * Receives network change broadcasts and reports the current connection state to one static
 * listener. A broadcast is skipped when it is the sticky one replayed as the receiver registers.
 * isConnected queries ConnectivityManager through the application context, so it works outside
 * onReceive too.
 */
package com.belrilix.others;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener set through WWWApplication.setConnectivityListener when the network comes or
 * goes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    /**
     * One listener for the whole process: setting another replaces it, and null means broadcasts
     * are received but reported to no one.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The sticky state delivered on registration is not a change.
        if (isInitialStickyBroadcast()) {
            return;
        }
        if (connectivityReceiverListener != null) {
            // The state is read afresh from ConnectivityManager rather than taken from the
            // intent's extras.
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected());
        }
    }

    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) WWWApplication.getAppContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network gives false, and a network that is still connecting counts as
        // connected.
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
