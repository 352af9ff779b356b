/*
 * Disk cache for downloaded bodies, keyed by a hash of the URL and stored in a size-bounded
 * DiskLruCache in the external or internal cache directory. Construction queues the open on a
 * background AsyncTask, and get and put first wait until that open has ended. Instead of taking a
 * stream, put hands an editor output stream to a job supplied by the caller, committing when it
 * succeeds and aborting when it fails. Clear, flush and close run later on background AsyncTasks,
 * under the lock that guards the DiskLruCache field.
 */
package lib.dcalandria.jara.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.dcalandria.jara.utils.CacheUtils;
import com.jakewharton.disklrucache.DiskLruCache;
import lib.dcalandria.jara.utils.IoUtils;

public class DownloadCache {

    private static final String TAG = "DownloadCache";
    private static final String HTTP_CACHE_DIR = "http";
    /**
     * Builder defaults: the http folder and 10 MiB.
     */
    private static final int HTTP_CACHE_SIZE = 10 * 1024 * 1024; // 10MiB

    private static final int MESSAGE_CLEAR = 0;
    private static final int MESSAGE_INIT_DISK_CACHE = 1;
    private static final int MESSAGE_FLUSH = 2;
    private static final int MESSAGE_CLOSE = 3;

    private static final int DISK_CACHE_DATA_INDEX = 0;
    private static final int DISK_CACHE_META_INDEX = 1;

    private File mHttpCacheDir;
    private DiskLruCache mHttpDiskCache;
    /**
     * True until the first open attempt ends; waitCacheInit blocks while it is set.
     */
    private boolean mHttpDiskCacheStarting = true;
    private final Object mHttpDiskCacheLock = new Object();

    private final Options mOptions;

    private DownloadCache(Context context, Options options) {
        mOptions = options;
        init(context);
    }

    /**
     * Returns once the background open has ended, whether or not it succeeded; the flag is raised
     * again only inside clearCacheInternal, which keeps the lock until it is lowered.
     */
    private void waitCacheInit() {
        synchronized (mHttpDiskCacheLock) {
            while (mHttpDiskCacheStarting) {
                try {
                    mHttpDiskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }
    }

    /**
     * get and put must both build keys here, as entries are stored under CacheUtils.hashKeyForDisk
     * of the URL, not the raw URL.
     */
    private String genKey(String url) {
        return CacheUtils.hashKeyForDisk(url);
    }

    /**
     * Returns null on a miss, on an I/O error and while no cache is open; closing the returned
     * stream is left to the caller.
     */
    public InputStream get(String url) {
        final String key = genKey(url);

        waitCacheInit();

        // A null cache (too little space or a failed open) makes every get a miss. It is read
        // under the lock, so a clear or close on the background task cannot null or close it
        // between the check and the get.
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    DiskLruCache.Snapshot snapshot = mHttpDiskCache.get(key);
                    if (snapshot != null) {
                        return snapshot.getInputStream(DISK_CACHE_DATA_INDEX);
                    }
                } catch (IOException ioe) {
                }
            }
        }

        return null;
    }

    /**
     * Unlike DiskCache.put, an existing entry is overwritten when the job commits.
     */
    public void put(String url, CacheJob cacheJob) throws Exception {
        final String key = genKey(url);

        waitCacheInit();

        if (mHttpDiskCache != null) {
            try {
                DiskLruCache.Editor editor = null;
                // Checked again under the lock: a clear or close on the background task may have
                // nulled or closed the cache since. The body is written outside the lock.
                synchronized (mHttpDiskCacheLock) {
                    if (mHttpDiskCache != null) {
                        // edit returns null while another edit of the same key is still open, such
                        // as a second put for the URL in progress, and then this put does nothing.
                        editor = mHttpDiskCache.edit(key);
                    }
                }
                // The job writes outside the lock, so a long download does not hold up gets and
                // puts of other keys.
                if (editor != null) {
                    OutputStream os = editor.newOutputStream(DISK_CACHE_DATA_INDEX);
                    try {
                        // Any exception from the job aborts the edit, discarding the partial file,
                        // and is rethrown; an IOException is then swallowed below, while others,
                        // such as InterruptedException, reach the caller.
                        cacheJob.run(url, os);
                        editor.commit();
                    } catch (Exception e) {
                        editor.abort();
                        throw e;
                    } finally {
                        IoUtils.closeSilently(os);
                    }
                }
            } catch (final IOException e) {
            }
        }
    }

    protected void init(Context context) {
        // Use the external or the internal cache dir, as set in the options
        if (mOptions.mExternalStorage) {
            mHttpCacheDir = CacheUtils.getDiskCacheDir(context, mOptions.mFolder);
        }else {
            mHttpCacheDir = CacheUtils.getInternalStorageCacheDir(context, mOptions.mFolder);
        }

        // Initialize disk cache on background thread
        new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
    }

    /**
     * Opens only when usable space exceeds the configured size; otherwise the field stays null,
     * gets miss and puts do nothing. The flag is cleared and waiters are woken in every outcome.
     */
    private void initHttpDiskCache() {
        if (!mHttpCacheDir.exists()) {
            mHttpCacheDir.mkdirs();
        }

        synchronized (mHttpDiskCacheLock) {
            if (CacheUtils.getUsableSpace(mHttpCacheDir) > mOptions.mSize) {
                try {
                    mHttpDiskCache = DiskLruCache.open(mHttpCacheDir, 1, 1, mOptions.mSize);
                } catch (final IOException e) {
                    mHttpDiskCache = null;
                }
            }
            mHttpDiskCacheStarting = false;
            mHttpDiskCacheLock.notifyAll();
        }
    }

    /**
     * Deletes every entry and its files, then re-opens at once under the held lock, so waiters
     * never see the gap. A null or closed cache is left alone, so a clear after close does not
     * re-open it.
     */
    protected void clearCacheInternal() {
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null && !mHttpDiskCache.isClosed()) {
                try {
                    mHttpDiskCache.delete();
                } catch (final IOException e) {
                    //Nothing really
                }
                mHttpDiskCache = null;
                mHttpDiskCacheStarting = true;
                initHttpDiskCache();
            }
        }
    }

    /**
     * Forces pending journal writes to disk; the downloader schedules this after downloads.
     */
    protected void flushCacheInternal() {
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    mHttpDiskCache.flush();
                } catch (final IOException e) {
                    //Nothing really
                }
            }
        }
    }

    /**
     * After a successful close the field stays null, since nothing re-opens it; a close that
     * throws leaves the field set.
     */
    protected void closeCacheInternal() {
        synchronized (mHttpDiskCacheLock) {
            if (mHttpDiskCache != null) {
                try {
                    if (!mHttpDiskCache.isClosed()) {
                        mHttpDiskCache.close();
                        mHttpDiskCache = null;
                    }
                } catch (final IOException e) {
                    //Nothing really
                }
            }
        }
    }

    /**
     * These queue work on AsyncTask's default executor, which runs tasks one at a time in
     * submission order, after the queued open.
     */
    public void clearCache() {
        new CacheAsyncTask().execute(MESSAGE_CLEAR);
    }

    public void flushCache() {
        new CacheAsyncTask().execute(MESSAGE_FLUSH);
    }

    public void closeCache() {
        new CacheAsyncTask().execute(MESSAGE_CLOSE);
    }

    /**
     * Runs the one operation chosen by the integer code in params[0]; an unknown code does
     * nothing.
     */
    protected class CacheAsyncTask extends AsyncTask<Object, Void, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            switch ((int) params[0]) {
                case MESSAGE_CLEAR:
                    clearCacheInternal();
                    break;
                case MESSAGE_INIT_DISK_CACHE:

                    initHttpDiskCache();
                    break;
                case MESSAGE_FLUSH:
                    flushCacheInternal();
                    break;
                case MESSAGE_CLOSE:
                    closeCacheInternal();
                    break;
            }
            return null;
        }
    }

    /**
     * The builder is itself the options object the cache keeps, so its fields are read again on
     * each re-open after a clear.
     */
    public static class Builder extends Options {

        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
            mFolder = HTTP_CACHE_DIR;
            mSize = HTTP_CACHE_SIZE;
            mExternalStorage = true;
        }

        public Builder withFolder(String folder) {
            mFolder = folder;
            return this;
        }

        public Builder withSize(int size) {
            mSize = size;
            return this;
        }

        public Builder useExternalStorage(boolean externalStorage) {
            mExternalStorage = externalStorage;
            return this;
        }

        public DownloadCache build() {
            return new DownloadCache(mContext, this);
        }
    }

    /**
     * Supplied by put's caller to write the body for url into os; throwing aborts the edit.
     */
    interface CacheJob {
        void run(String url, OutputStream os) throws Exception;
    }

    private static class Options {
        String mFolder;
        int mSize;
        boolean mExternalStorage;
    }
}
