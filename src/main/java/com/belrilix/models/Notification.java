package com.belrilix.models;

/**
 * A notification; its id is the id of the announcement it opens.
 */
public class Notification {

    private String id;
    private String title;
    private String date;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }
}
