package com.belrilix.services;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.belrilix.R;
import com.belrilix.interfaces.RadioLoadedInterface;

import java.io.IOException;

/**
 * Streams the radio address with a MediaPlayer. States go to the RadioLoadedInterface:
 * 0 preparing, 1 hide the loader, 2 prepared, 3 paused, 4 playing.
 */
public class RadioService extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private boolean prepared = false;
    // set when the user pauses; a stream that finishes preparing then is not played
    private boolean pause = false;
    private RadioLoadedInterface loadedInterface;

    public class LocalBinder extends Binder {
        public RadioService getService() {
            return RadioService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setLoadedInterface(RadioLoadedInterface loadedInterface) {
        this.loadedInterface = loadedInterface;
    }

    private void report(int state) {
        if (loadedInterface != null) loadedInterface.onRadioLoaded(state);
    }

    public boolean isPlaying() {
        return mediaPlayer != null && prepared && mediaPlayer.isPlaying();
    }

    /**
     * The first call prepares the stream; once prepared, each call plays or pauses it.
     * While it is still preparing, a call does nothing.
     */
    public void startStreaming() {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnErrorListener(this);
            pause = false;
            try {
                mediaPlayer.setDataSource(getString(R.string.radio_url));
                report(0);
                mediaPlayer.prepareAsync();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (prepared) {
            if (isPlaying()) {
                setPause(true);
                pauseMedia();
            } else {
                playMedia();
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        report(pause ? 1 : 2);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // drop the player so the next startStreaming (reload) prepares again
        stopMedia();
        report(1);
        report(3);
        return true;
    }

    public void playMedia() {
        if (prepared) {
            mediaPlayer.start();
            pause = false;
            report(4);
        }
    }

    public void pauseMedia() {
        if (isPlaying()) {
            mediaPlayer.pause();
        }
        report(3);
    }

    public void setPause(boolean pause) {
        this.pause = pause;
    }

    public void stopMedia() {
        if (mediaPlayer != null) {
            if (isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
    }

    @Override
    public void onDestroy() {
        stopMedia();
        super.onDestroy();
    }
}
