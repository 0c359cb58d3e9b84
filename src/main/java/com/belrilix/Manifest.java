/*
 * Groups permission name strings as constants in a nested class: one platform permission and one
 * under the app's package prefix.
 */
package com.belrilix;

public final class Manifest {
    public static final class permission {
        /**
         * Permission to access the MediaSession
         */
        public static final String MEDIA_CONTENT_CONTROL="android.permission.MEDIA_CONTENT_CONTROL";
        public static final String C2D_MESSAGE="com.belrilix.permission.C2D_MESSAGE";
    }
}
