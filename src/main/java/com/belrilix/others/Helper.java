package com.belrilix.others;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Patterns;

/**
 * Stored string preferences and small input checks.
 */
public class Helper {

    private static final String PREFERENCES = "WWW_PREFERENCES";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when nothing is stored under key.
     */
    public static String getPreference(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void savePreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static void deleteFromPreference(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }

    /**
     * Letters, spaces, dots, apostrophes and hyphens, with at least one non-space character.
     */
    public static boolean isValidName(String name) {
        return !TextUtils.isEmpty(name) && !TextUtils.isEmpty(name.trim())
                && name.matches("[\\p{L} .'-]+");
    }

    public static boolean isValidEmail(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The live video title as shown in the header: trimmed, or "" when there is none.
     */
    public static String formatTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            return "";
        }
        return title.trim();
    }
}
