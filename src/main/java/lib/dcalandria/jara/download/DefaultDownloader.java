/*
 * Downloads URLs over HTTP into a shared disk cache and hands back streams read from that cache,
 * through a process-wide singleton. A request tries the cache first; on a miss, the first caller
 * for a URL creates a task, registers it in the task map and runs it on its own thread, while
 * concurrent callers for the same URL find that task and block on its result. The task writes the
 * body through the cache's editor with retries and exponential backoff, then schedules a debounced
 * cache flush on the main-thread handler and reads the entry back. Cancellation goes through the
 * map of running tasks.
 */
package lib.dcalandria.jara.download;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import lib.dcalandria.jara.utils.ConnectivityService;
import lib.dcalandria.jara.utils.IoUtils;

public class DefaultDownloader implements Downloader {

    private static final int IO_BUFFER_SIZE = 8 * 1024;
    /**
     * Both in milliseconds; a SocketTimeoutException from either is retried after backoff unless
     * part of the body was already written.
     */
    private static final int CONNECTION_TIMEOUT = 10000; //10s
    private static final int READ_TIMEOUT = 10000;       //10s

    /**
     * Intervals grow geometrically from 2 s to 60 s over 6 steps; see SimpleRetrierExpBackoff.
     */
    private static final long BACKOFF_MIN = 2000;        //2s
    private static final long BACKOFF_MAX = 60000;       //60s
    private static final int BACKOFF_N = 6;

    /**
     * Message codes for mHandler; a flush is sent 2 s after each finished download.
     */
    private static final int MSG_FLUSH_CACHE = 0;
    private static final int MSG_PUBLISH_PROGRESS = 1;

    /**
     * Disk cache keyed by URL, built in the constructor with 10 MiB in the external http folder;
     * bodies are written here and read back.
     */
    private DownloadCache mDownloadCache;
    private final Context mContext;
    private static DefaultDownloader sInstance = null;

    // Synchronized on itself, as are the blocks below, so the unlocked first look-up is safe too.
    private final Map<String, DownloadTask> mTasks = Collections.synchronizedMap(new LinkedHashMap<String, DownloadTask>());

    /**
     * Main-looper handler, so flushes and progress callbacks sent through it run on the UI thread.
     * A progress message carries the task in obj and the done and total counts in arg1 and arg2.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_FLUSH_CACHE:
                    if (mDownloadCache != null) {
                        mDownloadCache.flushCache();
                    }
                    break;
                case MSG_PUBLISH_PROGRESS: {
                    final DownloadTask task = (DownloadTask) msg.obj;
                    synchronized (task.mProgressListeners) {
                        for (ProgressListener progressListener : task.mProgressListeners) {
                            progressListener.onProgress(task.mUrl, msg.arg1, msg.arg2);
                        }
                    }
                    break;
                }
            }
        }
    };

    private DefaultDownloader(final Context context) {
        // Keeps only the application context so the singleton holds no shorter-lived one.
        mContext = context.getApplicationContext();

        mDownloadCache = new DownloadCache.Builder(mContext)
                .useExternalStorage(true)
                .withFolder("http")
                .withSize(10 * 1024 * 1024) // 10mb
                .build();
    }

    /**
     * Double-checked creation under the class lock; the first call's context is used and later
     * contexts are ignored.
     */
    public static DefaultDownloader getInstance(Context context) {
        if (sInstance == null) {
            synchronized (DefaultDownloader.class) {
                if (sInstance == null) {
                    sInstance = new DefaultDownloader(context);
                }
            }
        }

        return sInstance;
    }

    @Override
    public InputStream download(String url) throws InterruptedException, DownloadException {
        return download(url, null);
    }

    /**
     * Returns a stream from the disk cache, downloading first on a miss; the result is null when
     * the download ran but the disk cache could not store or open the entry.
     */
    @Override
    public InputStream download(String url, ProgressListener progressListener) throws InterruptedException, DownloadException {

        InputStream is = null;

        if (mDownloadCache != null) {
            is = mDownloadCache.get(url);
        }

        if (is == null) {

            DownloadTask task;
            boolean createTask = false;

            // An unlocked look-up first, then a second one under the map's lock, so only one
            // caller creates the task for a URL and sets createTask.
            task = mTasks.get(url);
            if (task == null) {
                synchronized (mTasks) {
                    task = mTasks.get(url);
                    if (task == null) {
                        task = new DownloadTask(url);
                        mTasks.put(url, task);
                        createTask = true;
                    }
                }
            }

            // A listener joining while the task runs misses the progress already reported.
            if (progressListener != null) {
                task.addProgressListener(progressListener);
            }

            // The creating caller runs the download on its own thread and removes the map entry
            // afterwards; other callers skip this and block in get until it finishes.
            if (createTask) {
                task.run();

                synchronized (mTasks) {
                    mTasks.remove(url);
                }
            }

            // Failures arrive as ExecutionException: a DownloadException cause is rethrown as is,
            // and any other failure, including cancellation and interruption, becomes a bare
            // InterruptedException.
            try {
                is = task.get();
                task.removeProgressListener(progressListener);
            } catch (Exception e) {
                if (e.getCause() instanceof DownloadException) {
                    throw (DownloadException) e.getCause();
                } else {
                    throw new InterruptedException();
                }
            }
        }

        return is;
    }

    /**
     * Cancels with interrupt, which reaches the thread of the caller running the task, and forgets
     * the task so a later download of the URL starts a new one; waiting callers get
     * InterruptedException.
     */
    @Override
    public void cancel(String url) {
        synchronized (mTasks) {
            DownloadTask task = mTasks.get(url);
            if (task != null) {
                task.cancel(true);
                mTasks.remove(url);
            }
        }
    }

    /**
     * Does what cancel does for every task in the map, under its lock, then empties it.
     */
    @Override
    public void cancelAll() {
        synchronized (mTasks) {
            for (DownloadTask task : mTasks.values()) {
                task.cancel(true);
            }

            mTasks.clear();
        }
    }

    /**
     * Download a URL and write the content to an output stream, retrying with
     * exponential backoff while connected.
     *
     * @param urlString The URL to fetch
     */
    private void downloadUrl(String urlString, OutputStream os, ProgressListener progressListener) throws InterruptedException, DownloadException {

        disableConnectionReuseIfNecessary();
        HttpURLConnection urlConnection = null;

        InputStream in = null;
        // Set once an attempt has written part of the body: a retry would append the whole body
        // to it, so the download is given up instead.
        boolean written = false;
        // A new backoff per download, so intervals start again at 2 s for each URL.
        SimpleRetrierExpBackoff backoff = new SimpleRetrierExpBackoff(BACKOFF_MIN, BACKOFF_MAX, BACKOFF_N);
        try {
            while (true) {
                try {
                    ConnectivityService connectivityService = ConnectivityService.getInstance(mContext);
                    // Blocks until connected. There is no retry limit: the loop ends only on
                    // success, a non-200 status, a URL that can't be fetched, a body that broke
                    // off or an interrupt.
                    connectivityService.awaitConnection();

                    final URL url = new URL(urlString);
                    urlConnection = (HttpURLConnection) url.openConnection();
                    urlConnection.setConnectTimeout(CONNECTION_TIMEOUT);
                    urlConnection.setReadTimeout(READ_TIMEOUT);
                    urlConnection.setInstanceFollowRedirects(true);
                    // Any status other than 200 ends the download with that code and message,
                    // without a retry.
                    if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new DownloadException(urlConnection.getResponseCode(), urlConnection.getResponseMessage());
                    }

                    in = urlConnection.getInputStream();
                    // getContentLength is -1 when the length is unknown, and a body under 50 bytes
                    // also gives step 0; both take the branch without progress. Example: 1,000,000
                    // bytes give step 20,000, so a report follows the first read that passes
                    // 20,000 bytes, then nextStep moves in steps of 20,000 past the count, for
                    // about 50 reports plus the first and last.
                    int total = urlConnection.getContentLength();
                    int step = total / 50;
                    byte[] buffer = new byte[IO_BUFFER_SIZE];

                    if (progressListener != null && step > 0) {
                        int n;
                        int progress = 0;
                        int nextStep = progress + step;

                        progressListener.onProgress(urlString, 0, total);

                        while ((n = in.read(buffer)) != -1) {
                            os.write(buffer, 0, n);
                            written = true;
                            progress += n;

                            if (progress > nextStep) {
                                progressListener.onProgress(urlString, progress, total);
                                while (nextStep < progress) {
                                    nextStep += step;
                                }
                            }
                        }

                        // The last report uses the announced length, not the bytes counted.
                        progressListener.onProgress(urlString, total, total);
                    } else {
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            os.write(buffer, 0, n);
                            written = true;
                        }
                    }

                    return;
                } catch (DownloadException e) {
                    throw e;
                } catch (MalformedURLException e) {
                    // A malformed URL or an unknown scheme won't change on a retry.
                    throw new DownloadException(-1, e.getMessage());
                } catch (SocketTimeoutException e) {
                    //Nothing really
                } catch (InterruptedIOException e) {
                    // SocketTimeoutException is a subclass of InterruptedIOException, so its catch
                    // must stay first; any other interrupted I/O ends the download as an interrupt
                    // instead of a retry.
                    throw new InterruptedException();
                } catch (IOException e) {
                } finally {
                    // if possible, we should disconnect the connection
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                    IoUtils.closeSilently(in);
                }
                // Reached only after a timeout or another IOException.
                if (written) {
                    throw new DownloadException(-1, "Download broke off: " + urlString);
                }

                // Sleeps only while connected; when offline the loop goes straight back to
                // awaitConnection without using up a backoff step.
                if (ConnectivityService.getInstance(mContext).isConnected()) {
                    long timeout = backoff.nextInterval();
                    Thread.sleep(timeout);
                }
            }
        } catch (final InterruptedException exc) {
            throw exc;
        } finally {
            // Closed once, after the last attempt: a retry writes to the same stream.
            IoUtils.closeSilently(os);
        }
    }

    /**
     * Disables HTTP keep-alive on API levels before Froyo.
     */
    public static void disableConnectionReuseIfNecessary() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
            System.setProperty("http.keepAlive", "false");
        }
    }

    /**
     * Hands out growing retry intervals. With the downloader's 2000, 60000 and 6, the factor is 30
     * to the power 1/5, about 1.974; val is a long, so each product is truncated, giving about
     * 2000, 3948, 7794, 15388, 30381 and 59982 ms, then 60000 on every later call.
     */
    public static class SimpleRetrierExpBackoff {

        private long min;
        private long max;
        private double factor;
        private long val;

        public SimpleRetrierExpBackoff(long min, long max, int n) {
            this.min = min;
            this.max = max;
            this.val = min;
            // With n of 1 or less the factor is 1 and every interval equals min.
            if (n > 1) {
                this.factor = Math.pow(this.max * 1.0 / this.min, 1.0 / (n - 1));
            } else {
                this.factor = 1;
            }
        }

        /**
         * Returns the current value and then grows it; once the value has passed max, max is
         * returned and the value stops growing.
         */
        public long nextInterval() {
            long r;
            if (this.val > this.max) {
                r = this.max;
            } else {
                r = Math.round(this.val);
                this.val *= this.factor;
            }
            return r;
        }
    }

    /**
     * One download of one URL, shared by every caller waiting on it: a FutureTask wraps
     * doInBackground and the Future methods delegate to it, so results and cancellation follow
     * FutureTask rules.
     */
    class DownloadTask implements Future<InputStream>, ProgressListener {

        private final String mUrl;

        /**
         * Synchronized because callers add and remove listeners from their own threads while the
         * download thread iterates.
         */
        private Set<ProgressListener> mProgressListeners = Collections.synchronizedSet(new HashSet<ProgressListener>());

        private FutureTask<InputStream> mTask;

        public DownloadTask(String url) {
            mUrl = url;
            mTask = new FutureTask<>(new Callable<InputStream>() {
                @Override
                public InputStream call() throws Exception {
                    return doInBackground();
                }
            });
        }

        public void addProgressListener(ProgressListener progressListener) {
            mProgressListeners.add(progressListener);
        }

        public void removeProgressListener(ProgressListener progressListener) {
            mProgressListeners.remove(progressListener);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return mTask.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return mTask.isCancelled();
        }

        @Override
        public boolean isDone() {
            return mTask.isDone();
        }

        @Override
        public InputStream get() throws InterruptedException, ExecutionException {
            return mTask.get();
        }

        @Override
        public InputStream get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return mTask.get(timeout, unit);
        }

        @Override
        public void onProgress(String url, int done, int total) {
        }

        /**
         * Runs on the download thread, so listeners are called there, not on the main thread; the
         * url argument is ignored in favour of mUrl.
         */
        public void publishProgress(final String url, int done, int total) {
            // A synchronized set is iterated under its own lock, as listeners join from other
            // threads.
            synchronized (mProgressListeners) {
                for (ProgressListener progressListener: mProgressListeners) {
                    progressListener.onProgress(mUrl, done, total);
                }
            }
        }

        /**
         * Writes the body into the disk cache through a cache job, then reads it back; when the
         * disk cache is unavailable the job never runs and null is returned.
         */
        private InputStream doInBackground() throws Exception {

            mDownloadCache.put(mUrl, new DownloadCache.CacheJob() {

                @Override
                public void run(String url, OutputStream os) throws Exception {
                    downloadUrl(url, os, new ProgressListener() {
                        @Override
                        public void onProgress(String url, int done, int total) {
                            DownloadTask.this.publishProgress(url, done, total);
                        }
                    });
                }
            });

            // Removing pending flushes first means downloads ending within 2 s of each other cause
            // one flush, 2 s after the last.
            mHandler.removeMessages(MSG_FLUSH_CACHE);
            mHandler.sendEmptyMessageDelayed(MSG_FLUSH_CACHE, 2000);
            return mDownloadCache.get(mUrl);
        }

        /**
         * Runs the download on the calling thread; once the FutureTask has run, a further call
         * does nothing.
         */
        public void run() {
            mTask.run();
        }

        /**
         * Hands the same FutureTask to an executor instead of running it on the caller.
         */
        public void executeOnExecutor(Executor exec) {
            exec.execute(mTask);
        }
    }
}
