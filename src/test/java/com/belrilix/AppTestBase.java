/*
 * Base for the app's Robolectric tests: before each test it starts a BackendServer on port 8089
 * serving stubs/server/data.json, and stops it after. Helpers read from that same server over
 * HTTP, restart it on modified data, pump the main looper until a condition holds, switch
 * connectivity off, and save the dashboard preference the app reads.
 */
package com.belrilix;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.belrilix.others.Helper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import backend.BackendServer;

/**
 * Runs each test against a fresh back-end replacement on the port that R.string.api_url names.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Must name the same server the app under test calls, so get sees what the app posted.
     */
    protected static final String API = "http://localhost:8089/api/";
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        // Started per test and stopped in stopBackend, so the port is free for the next test's
        // server.
        backend = BackendServer.start(8089, new File("stubs/server/data.json"));
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /** Restarts the back end on a copy of its data file, changed by change. */
    protected void serve(Consumer<JsonObject> change) throws Exception {
        // Changes go to a parsed copy; the data file under stubs is left as it is.
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/server/data.json")).getAsJsonObject();
        change.accept(data);
        File file = File.createTempFile("data", ".json");
        // The temporary file is removed when the JVM exits, not when the test ends.
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The old server must stop first, since the new one binds the same port.
        backend.stop();
        backend = BackendServer.start(8089, file);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds, so background requests can finish. */
    protected static void waitFor(BooleanSupplier condition) {
        // Ten seconds in all; a condition still false after that fails the test.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after the condition holds, so work posted by the last callback also runs
        // before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the app's connectivity check sees the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    protected static String get(String path) throws Exception {
        try (InputStream in = new URL(API + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Stores the replacement's dashboard as SplashActivity does. */
    protected static void storeDashboard() throws Exception {
        // Saved under DASH_CONTENT, so screens that read the dashboard find data without running
        // the splash screen.
        Helper.savePreference(context(), "DASH_CONTENT", get("Dashboard/GetDashboardData"));
    }
}
