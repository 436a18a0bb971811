package com.mivinex.merlin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dropbox.core.android.AuthActivity;
import com.mivinex.syndoclib.ui.dashboard.DashboardActivity;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import standin.StandInService;

/** What the tests share: the in-process stand-in service, its users and a bounded wait for the app's answers. */
public final class StandIn {
    /** The password of the users signUp() makes. */
    public static final String PASSWORD = "secret123";

    private StandIn() {
    }

    /** Starts the stand-in service once for the whole run, on a fresh data folder. */
    public static void start() {
        try {
            File dir = new File("target/standin-data/run-" + ProcessHandle.current().pid());
            StandInService.start(dir);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A user name that no other test of this run takes. */
    public static String newUserName() {
        return "u" + Long.toString(System.nanoTime(), 36);
    }

    /** POSTs a JSON body (a JSONObject or its text) to the stand-in with the process-wide cookies, as the app does; answers the JSON body. */
    public static JSONObject post(String path, Object body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInService.BASE + "/" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs up a new user (with the app's process-wide cookie store, as MainActivity installs it); answers its name. */
    public static String signUp() throws Exception {
        start();
        CookieHandler.setDefault(new CookieManager());
        // Fresh process state, as a new start of the app has.
        DashboardActivity.driveIconsShown = false;
        AuthActivity.result = null;
        String user = newUserName();
        assertTrue(post("signup_service", new JSONObject().put("username", user).put("password", PASSWORD)
                .put("email", user + "@example.com").put("device_type", "android").put("app_version", "1"))
                .getBoolean("success"));
        return user;
    }

    /** Runs the main looper, as the device would, until the condition holds; fails after 20 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
