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

    /**
     * Runs the main looper until the condition holds (10 s at most), its clock moving as fast as the
     * real one, so that the app's timers (a splash watchdog, an animation) take as long as they
     * would while the stand-ins answer.
     */
    public static void waitUntil(BooleanSupplier condition) {
        long start = System.currentTimeMillis();
        long last = start;
        while (!condition.getAsBoolean()) {
            long now = System.currentTimeMillis();
            if (now - start > 30_000) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
            last = now;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
