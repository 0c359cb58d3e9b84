/*
 * Plays audio through RadioService, which this screen starts and then binds to in onResume.
 * serviceConnection keeps the bound instance in player and registers this activity for
 * onRadioLoaded callbacks, which drive the spinner and the play and pause icon. The layout's
 * buttons call togglePlay, reload and stopAudio. player stays null until the connection callback
 * arrives, so togglePlay checks for null, while reload, pauseAudio and playAudio rely on the
 * binding having completed.
 */
package com.belrilix.activities;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.belrilix.R;
import com.belrilix.interfaces.RadioLoadedInterface;
import com.belrilix.others.ConnectivityReceiver;
import com.belrilix.others.WWWApplication;
import com.belrilix.services.RadioService;

public class RadioActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityReceiverListener, RadioLoadedInterface {

    /**
     * Set only in onServiceConnected, so bindRadioService calls made before that callback each
     * issue a new bind.
     */
    boolean serviceBound = false;
    Snackbar snackbar;
    /**
     * Updated by network changes and read when the service reports it is ready to play.
     */
    Boolean connected = true;
    private RadioService player;
    RelativeLayout navLeftView;
    TextView navigationTitle;
    Button playIcon;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        connected = checkConnection();
        navigationTitle = findViewById(R.id.toolbarTitle);
        navLeftView = findViewById(R.id.toolbarLeftView);
        navigationTitle.setText("Domi Radio");

        playIcon = findViewById(R.id.play_icon);
        progressBar = findViewById(R.id.progressBar);

        navLeftView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMain(v);
            }
        });
    }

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
    public void onNetworkConnectionChanged(boolean isConnected) {
        this.connected = isConnected;
        showSnack(isConnected);
    }

    public boolean checkConnection() {
        return ConnectivityReceiver.isConnected();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Unbinds only when a connection was made; on API level 21 or lower the service is
            // also told to stop itself.
            if (serviceBound) {
                unbindService(serviceConnection);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    player.stopSelf();
                }
            }
            unregisterReceiver(new ConnectivityReceiver());
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * The DISMISS action has an empty handler; tapping any Snackbar action closes the bar.
     */
    public void showSnack(boolean isConnected) {
        if (isConnected) {
            try {
                snackbar.dismiss();
            } catch (Exception e) {

            }
        }
        if (!isConnected) {
            snackbar = Snackbar.make(findViewById(R.id.main), "Connection Error", Snackbar.LENGTH_INDEFINITE).setAction("DISMISS", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            View sbView = snackbar.getView();
            sbView.setBackgroundColor(ContextCompat.getColor(this, R.color.cancelled));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WWWApplication.getInstance().setConnectivityListener(this);
        // Runs on every resume but only binds when not already bound.
        bindRadioService();
    }

    /**
     * Assumes the service is bound; player is null before that.
     */
    public void reload(View v) {
        player.startStreaming();
    }

    public void togglePlay(View v) {
        if (player != null) {
            togglePlay();
        } else {
            // Binding completes later through serviceConnection, so the togglePlay call right
            // after still sees a null player and does nothing; a later tap works.
            bindRadioService();
            togglePlay();
        }
    }

    public void togglePlay() {
        if (player != null) {
            // Starts the stream first, then reads isPlaying to pick the icon to show.
            player.startStreaming();
            if (player.isPlaying()) {
                playIcon.setBackgroundResource(R.drawable.icon_pause);
            } else {
                playIcon.setBackgroundResource(R.drawable.icon_play);
            }
        }
    }

    public void bindRadioService() {
        if (!serviceBound) {
            Intent i = new Intent(this, RadioService.class);
            // Starting the service as well as binding keeps it running after unbindService until
            // stopService is called.
            startService(i);
            bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
        }

    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {

            // Bound to RadioService: cast the IBinder and get the RadioService instance
            RadioService.LocalBinder binder = (RadioService.LocalBinder) service;
            player = binder.getService();
            player.setLoadedInterface(RadioActivity.this);
            //check if is already playing
            if (player.isPlaying()) {
                // Only the pause icon is set here; otherwise the layout's own icon stays.
                playIcon.setBackgroundResource(R.drawable.icon_pause);
            }
            serviceBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceBound = false;
        }

    };

    /**
     * Failures from the service are logged, not thrown.
     */
    public void playAudio() {
        try {
            player.playMedia();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRadioLoaded(int state) {
        // Codes come from the service: 0 shows the spinner, 1 hides it, 2 hides it and plays when
        // connected or shows the error bar, 3 and 4 set the icon; any other value is ignored.
        switch (state) {
            case 0:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case 1:
                progressBar.setVisibility(View.INVISIBLE);
                break;
            case 2:
                progressBar.setVisibility(View.INVISIBLE);
                if (connected) {
                    // player is non-null here because the service only has this listener once
                    // onServiceConnected has set player.
                    player.playMedia();
                } else {
                    showSnack(false);
                }
                break;
            case 3:
                playIcon.setBackgroundResource(R.drawable.icon_play);
                break;
            case 4:
                playIcon.setBackgroundResource(R.drawable.icon_pause);
                break;
        }
    }

    /**
     * The pause flag is set on the service before the media is paused.
     */
    public void pauseAudio() {
        player.setPause(true);
        player.pauseMedia();

    }

    /**
     * Unbinds and stops the service, stops the media through the reference still held in player,
     * then opens MainActivity.
     */
    public void stopAudio(View view) {
        try {
            if (serviceBound) {
                unbindService(serviceConnection);
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                    player.stopSelf();
                }
                Intent i = new Intent(this, RadioService.class);
                stopService(i);
            }
            unregisterReceiver(new ConnectivityReceiver());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (player != null) {
            player.stopMedia();
        }
        goMain();
    }



}
