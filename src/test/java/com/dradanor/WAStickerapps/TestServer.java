package com.dradanor.WAStickerapps;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stickerserver.StickerServer;

/**
 * The stub sticker server, started once for the whole test run on a free loopback port; the
 * system property sticker.server points the app's Config at it.
 */
public class TestServer {

    private static StickerServer server;

    public static synchronized String start() {
        if (System.getProperty("sticker.server") == null) {
            try {
                server = new StickerServer(Paths.get("stubs/server"), 0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            System.setProperty("sticker.server", server.url());
        }
        return System.getProperty("sticker.server");
    }

    /** Runs the given steps with the server down, then starts it again on the same port. */
    public static void down(ThrowingRunnable steps) throws Exception {
        int port = Integer.parseInt(start().replaceAll(".*:(\\d+)/", "$1"));
        server.stop();
        try {
            steps.run();
        } finally {
            server = new StickerServer(Paths.get("stubs/server"), port);
        }
    }

    public interface ThrowingRunnable {
        void run() throws Exception;
    }

    /** Runs the main looper, with real time passing for the app's own threads, until done or 20 s. */
    public static void runUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}
