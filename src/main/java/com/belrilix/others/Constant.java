package com.belrilix.others;

/**
 * Fixed web page addresses opened in BrowserActivity.
 */
public class Constant {
    public static final String DOWNLOADS_URL = "http://localhost:8089/pages/downloads";
    public static final String ONLINE_BOOKSTORE_URL = "http://localhost:8089/pages/bookstore";
}
