package com.mivinex.merlin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.util.function.BooleanSupplier;

import standin.StandInService;

/** What the tests share: the in-process stand-in service and a bounded wait for the app's answers. */
public final class StandIn {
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
