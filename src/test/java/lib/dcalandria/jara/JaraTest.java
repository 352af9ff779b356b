/*
 * Exercises the Jara image loader end to end under Robolectric, using the stub StickerServer or
 * hand-built sockets as the network. Each test starts with singletons rebuilt for that test's
 * Application and a new StickerServer on a free port, which is stopped afterwards. Most loads go
 * through load(), which starts a request into an ImageView and polls the main looper until a
 * BitmapDrawable appears. The other tests inspect the Future from execute(): null for a load that
 * ends with no image, ExecutionException for a missing file, and CancellationException after
 * cancel.
 */
package lib.dcalandria.jara;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import androidx.appcompat.graphics.drawable.DrawableWrapper;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import lib.dcalandria.jara.fetchers.ContentFetcher;
import lib.dcalandria.jara.fetchers.FileFetcher;
import lib.dcalandria.jara.fetchers.NetworkFetcher;
import lib.dcalandria.jara.download.DefaultDownloader;
import lib.dcalandria.jara.utils.ConnectivityService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stickerserver.StickerServer;

@RunWith(RobolectricTestRunner.class)
public class JaraTest {

    private Application app;
    /**
     * Started fresh in setUp and stopped in tearDown. Tests that need a server which stalls or
     * breaks off open their own ServerSocket instead.
     */
    private StickerServer server;

    /**
     * Robolectric makes a new Application for each test but keeps static singletons, so the
     * library's are dropped and the app's own start makes them again for this Application.
     */
    public static void restartSingletons(Application app) {
        // Each of the six classes must have a static field named sInstance, because setStaticField
        // throws for a class without one.
        for (Class<?> c : new Class<?>[]{Jara.class, ConnectivityService.class, NetworkFetcher.class,
                FileFetcher.class, ContentFetcher.class, DefaultDownloader.class}) {
            ReflectionHelpers.setStaticField(c, "sInstance", null);
        }
        // onCreate runs after every field is cleared, so the singletons it creates are bound to
        // this test's Application.
        app.onCreate();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        restartSingletons(app);
        // Port 0 picks a free port. stubs/server is resolved against the working directory, so
        // tests must run from the project root.
        server = new StickerServer(Paths.get("stubs/server"), 0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * With cross-fade off, the view is expected to end up holding a BitmapDrawable. The loop polls
     * for about 5 s (100 × 50 ms), idling the main looper so the result reaches the view. On a
     * timeout, the cast or the getBitmap call below fails the test.
     */
    private Bitmap load(ImageView view, Uri uri, int maxSize) throws Exception {
        Jara.with(app).load(uri).into(view).crossFade(false).maxSize(maxSize).execute();
        for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    @Test
    public void httpImageIsCappedThenServedFromTheCachesAndEvicted() throws Exception {
        Uri uri = Uri.parse(server.url() + "stickers/cat.png");
        // The first load has no cap, so it fetches over HTTP and leaves a file in the disk cache.
        int width = load(new ImageView(app), uri, Integer.MAX_VALUE).getWidth();
        File cached = Jara.with(app).getCachedFile(uri);
        assertTrue(cached.isFile());

        // With the server stopped, the second load can only come from the caches. maxSize of half
        // the width must give exactly that width; for example, a 200 px wide image capped at 100
        // comes back 100 wide.
        server.stop();
        assertEquals(width / 2, load(new ImageView(app), uri, width / 2).getWidth());

        // evict must also delete the disk file found above.
        Jara.with(app).evict(uri).execute();
        assertFalse(cached.exists());
    }

    @Test
    public void fileAndContentImagesLoad() throws Exception {
        // Loads the same PNG three ways: as a file URI, as a content URI registered with the
        // shadow resolver, and as a FileProvider URI.
        File png = new File("stubs/server/files/stickers/dog.png");
        load(new ImageView(app), Uri.fromFile(png), Integer.MAX_VALUE);

        Uri content = Uri.parse("content://images/dog.png");
        shadowOf(app.getContentResolver()).registerInputStream(content, new FileInputStream(png));
        load(new ImageView(app), content, Integer.MAX_VALUE);

        // A provider without an orientation column, as the app's own FileProvider.
        File shared = new File(app.getFilesDir(), "fileaux/dog.png");
        shared.getParentFile().mkdirs();
        Files.copy(png.toPath(), shared.toPath());
        // FileProvider keeps its path strategies per authority in the static sCache. Clearing it
        // makes getUriForFile read the paths for this test's Application instead of a stale one.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        load(new ImageView(app), FileProvider.getUriForFile(app, "com.fendenix.emoticonos.provider", shared), Integer.MAX_VALUE);
    }

    @Test
    public void aFailedLoadEndsAndTheSameImageLoadsIntoItsViewLater() throws Exception {
        // A URL that can't be fetched ends with no image instead of being retried.
        assertNull(Jara.with(app).load("http://[bad/x.png").into(new ImageView(app)).execute().get(10, TimeUnit.SECONDS));

        File later = new File(app.getCacheDir(), "later.png");
        ImageView view = new ImageView(app);
        // The file does not exist yet, so this Future fails with ExecutionException.
        Future<Jara.Resource> missing = Jara.with(app).load(Uri.fromFile(later)).into(view).execute();
        assertThrows(ExecutionException.class, () -> missing.get(10, TimeUnit.SECONDS));
        // Once the file exists, the same URI must load into the same view, so the earlier failure
        // is not remembered for either.
        Files.copy(Paths.get("stubs/server/files/stickers/dog.png"), later.toPath());
        load(view, Uri.fromFile(later), Integer.MAX_VALUE);
    }

    @Test
    public void placeholderShowsUntilALoadIsCancelled() throws Exception {
        // Opens a loopback socket that accepts the loader's connection but never answers, so the
        // download stays in flight.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            ImageView view = new ImageView(app);
            Drawable placeholder = new ColorDrawable(0xff00ff00);
            Future<Jara.Resource> future = Jara.with(app).load("http://127.0.0.1:" + silent.getLocalPort() + "/x.png")
                    .into(view).placeholder(placeholder).execute();
            // The placeholder shows at once, wrapped in a DrawableWrapper.
            assertSame(placeholder, ((DrawableWrapper) view.getDrawable()).getWrappedDrawable());
            // accept waits up to 10 s for the loader to connect; if it never connects,
            // SocketTimeoutException fails the test.
            silent.setSoTimeout(10000);
            try (Socket download = silent.accept()) {
                // Cancelling by view while the connection is open but unanswered must make the
                // Future throw CancellationException.
                Jara.with(app).cancel(view);
                assertThrows(CancellationException.class, () -> future.get(10, TimeUnit.SECONDS));
            }
        }
    }

    @Test
    public void aDownloadThatBreaksOffIsNotKeptAndTheNextLoadFetchesItWhole() throws Exception {
        byte[] png = Files.readAllBytes(Paths.get("stubs/server/files/stickers/cat.png"));
        // A backlog of 5 lets the retry connect while the first socket is still being handled.
        try (ServerSocket http = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // The first answer is cut off in the middle of its body, the next ones are whole.
            new Thread(() -> {
                // Answers connections in order. The loop ends when accept throws, which happens
                // once try-with-resources closes the ServerSocket.
                for (int answer = 0; ; answer++) {
                    try (Socket socket = http.accept()) {
                        OutputStream out = socket.getOutputStream();
                        // Answer 0 declares a chunk of the full length but sends only half of it
                        // and no terminating zero chunk, so the client sees the stream end early;
                        // every later answer sends a full Content-Length body.
                        String head = answer == 0 ? "Transfer-Encoding: chunked\r\n\r\n" + Integer.toHexString(png.length) + "\r\n"
                                : "Content-Length: " + png.length + "\r\nConnection: close\r\n\r\n";
                        out.write(("HTTP/1.1 200 OK\r\n" + head).getBytes(StandardCharsets.US_ASCII));
                        out.write(png, 0, answer == 0 ? png.length / 2 : png.length);
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            Uri uri = Uri.parse("http://127.0.0.1:" + http.getLocalPort() + "/cat.png");
            // The broken download must end with a null result.
            assertNull(Jara.with(app).load(uri).into(new ImageView(app)).execute().get(10, TimeUnit.SECONDS));
            load(new ImageView(app), uri, Integer.MAX_VALUE);
            // The cached file must equal the whole PNG byte for byte, so nothing from the half
            // download was kept or appended to.
            assertArrayEquals(png, Files.readAllBytes(Jara.with(app).getCachedFile(uri).toPath()));
        }
    }

    @Test
    public void networkLoadWaitsUntilConnected() throws Exception {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be put back afterwards.
        android.net.NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network plus a CONNECTIVITY_ACTION broadcast carrying
        // EXTRA_NO_CONNECTIVITY, delivered by idling the main looper, shows the device as offline
        // to any registered receiver.
        shadowOf(manager).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();

        ImageView view = new ImageView(app);
        Future<Jara.Resource> future = Jara.with(app).load(server.url() + "stickers/bird.png").into(view).execute();
        // After half a second the Future must still be pending: the load waits rather than
        // failing.
        Thread.sleep(500);
        assertFalse(future.isDone());

        // Restoring the network and broadcasting without the extra must let the load finish within
        // 10 s.
        shadowOf(manager).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        future.get(10, TimeUnit.SECONDS);
    }
}
