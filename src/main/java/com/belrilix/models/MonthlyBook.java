package com.belrilix.models;

/**
 * A book of the month, listed in the theme of the month popup.
 */
public class MonthlyBook {

    private String title;
    private String author;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }
}
