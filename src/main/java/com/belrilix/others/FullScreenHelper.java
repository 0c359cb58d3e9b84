package com.belrilix.others;

import android.app.Activity;
import android.view.View;

/**
 * Hides the system bars of an activity. It may be built before the activity's onCreate, so the
 * window is only read when enterFullScreen runs.
 */
public class FullScreenHelper {

    private Activity context;

    public FullScreenHelper(Activity context) {
        this.context = context;
    }

    public void enterFullScreen() {
        View decorView = context.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }
}
