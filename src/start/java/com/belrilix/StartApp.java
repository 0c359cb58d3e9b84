/*
 * Starts the back-end replacement, builds the launcher activity named in the app's manifest, and
 * pumps the main looper until that activity starts another screen or 20 seconds pass. Then it
 * builds the next screen, or keeps the launcher if none was started, and prints the text of each
 * shown TextView in its view tree. The back end is stopped in finally, so the port is freed even
 * when a launch throws.
 */
package com.belrilix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import backend.BackendServer;

/**
 * The start: brings up the back-end replacement from stubs/, launches the app's launcher activity
 * from its manifest under Robolectric, follows it to the screen it opens and prints that screen.
 * Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer backend = BackendServer.start(8089, new File("stubs/server/data.json"));
        try {
            Context app = RuntimeEnvironment.getApplication();
            Activity launcher = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
            // Each round idles the main looper so the launcher's posted work and request callbacks
            // can run, and the 20 ms sleep gives background threads time before the next check.
            long end = System.currentTimeMillis() + 20000;
            while (shadowOf(launcher).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // getNextStartedActivity consumes the intent; null here means nothing started in time,
            // so the launcher itself is printed.
            Intent next = shadowOf(launcher).getNextStartedActivity();
            print(next == null ? launcher : launch(next));
        } finally {
            backend.stop();
        }
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The intent must carry an explicit component, since getComponent is dereferenced to find
        // the class to build.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("== " + type.getSimpleName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling after setup lets work the activity posted during creation run before its views
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(Activity activity) {
        printTexts(activity.getWindow().getDecorView());
    }

    private static void printTexts(View view) {
        // A view that is not shown or has no visible area is skipped together with all its
        // children, so text in hidden or off-screen parts is never printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
