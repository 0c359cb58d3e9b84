package com.belrilix.models;

/**
 * The theme of the month shown on the home screen and in its popup.
 */
public class MonthlyTheme {

    private String title;
    private String period;
    private String theme;
    private String scripture;

    public String getTitle() {
        return title;
    }

    public String getPeriod() {
        return period;
    }

    public String getTheme() {
        return theme;
    }

    public String getScripture() {
        return scripture;
    }
}
