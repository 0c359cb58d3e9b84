package com.belrilix.interfaces;

/**
 * Receives the radio service's state codes (0..4, see RadioActivity.onRadioLoaded).
 */
public interface RadioLoadedInterface {
    void onRadioLoaded(int state);
}
