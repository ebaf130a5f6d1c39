package com.telretix.browser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telretix.browser.stub.StandInServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Waits for work on other threads, running the main looper and its clock meanwhile. */
public class Waits {

    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the server has had no new request for a while, with the answers delivered. */
    public static void settle(StandInServer server) {
        int seen;
        do {
            seen = server.received().size();
            long end = System.currentTimeMillis() + 300;
            until("a quiet moment", () -> System.currentTimeMillis() >= end);
        } while (seen != server.received().size());
    }
}
