package com.belrilix.interfaces;

/**
 * Called on the main thread when an HttpHandler request ends; response is "" on failure.
 */
public interface RequestDoneInterface {
    void onRequestDone(String response);
}
