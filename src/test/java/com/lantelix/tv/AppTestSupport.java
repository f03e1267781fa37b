package com.lantelix.tv;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Starts the backend stand-in before the app reads its base URL, and waits on the main looper. */
public final class AppTestSupport {
    public static final BackendServer backend;

    static {
        try {
            backend = BackendServer.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private AppTestSupport() {
    }

    /** Runs the main looper, in 16 ms frames, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
