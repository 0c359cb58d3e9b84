package com.belrilix.models;

/**
 * One home screen card: title, subtitle, icon drawable and an extra line (the theme card's
 * scripture, else "").
 */
public class DashItem {

    private String title;
    private String subtitle;
    private int icon;
    private String extra;

    public DashItem(String title, String subtitle, int icon, String extra) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
        this.extra = extra;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIcon() {
        return icon;
    }

    public String getExtra() {
        return extra;
    }
}
