/*
 * Gson fills this class from the JSON text kept in preferences, matching JSON keys to field names,
 * so a renamed field stops receiving its value. getDashBoardContent reads the stored string
 * through Helper and parses it again on each call, returning a new object each time. The other
 * methods only return the parsed fields.
 */
package com.belrilix.models;

import com.belrilix.others.Helper;
import com.belrilix.others.WWWApplication;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * Dashboard data from Dashboard/GetDashboardData, stored by SplashActivity as DASH_CONTENT.
 */
public class DashBoardContent {

    private String authenticationToken;
    /**
     * A Boolean rather than boolean, so it stays null when the JSON omits the key; callers must
     * check for null before unboxing.
     */
    private Boolean forceUpdate;
    private String appVersion;
    private ArrayList<MonthlyBook> booksofTheMonth;
    private MonthlyTheme themeOfTheMonth;
    private String testimoniesPlaceholder;
    private String announcementsPlaceholder;
    /**
     * A missing key leaves this at 0.
     */
    private int lastNotificationId;
    private String onlineGivingUrl;
    private String privacyPolicyUrl;

    /**
     * Parses the stored DASH_CONTENT preference; null when nothing is stored.
     */
    public static DashBoardContent getDashBoardContent() {
        String dashContent = Helper.getPreference(WWWApplication.getAppContext(), "DASH_CONTENT");
        // Text that is not valid JSON for this class makes Gson throw a JsonSyntaxException here.
        return new Gson().fromJson(dashContent, DashBoardContent.class);
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }

    public Boolean getForceUpdate() {
        return forceUpdate;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public ArrayList<MonthlyBook> getBooksofTheMonth() {
        return booksofTheMonth;
    }

    public MonthlyTheme getThemeOfTheMonth() {
        return themeOfTheMonth;
    }

    public String getTestimoniesPlaceholder() {
        return testimoniesPlaceholder;
    }

    public String getAnnouncementsPlaceholder() {
        return announcementsPlaceholder;
    }

    public int getLastNotificationId() {
        return lastNotificationId;
    }

    public String getOnlineGivingUrl() {
        return onlineGivingUrl;
    }

    public String getPrivacyPolicyUrl() {
        return privacyPolicyUrl;
    }
}
