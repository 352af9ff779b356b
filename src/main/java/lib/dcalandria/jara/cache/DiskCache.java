/*
 * Stores streams on disk by string key, in a size-bounded DiskLruCache placed in the external or
 * internal cache directory. Construction resolves the directory and queues the open on a
 * background AsyncTask. get blocks on the lock until that task clears the starting flag and wakes
 * it. Every read and write of the DiskLruCache field happens under one lock, which the background
 * clear, flush and close paths also take, so they never interleave with a get or put. A Builder,
 * which doubles as the options, supplies the folder, size and storage choice.
 */
package lib.dcalandria.jara.cache;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.dcalandria.jara.utils.CacheUtils;
import com.jakewharton.disklrucache.DiskLruCache;
import lib.dcalandria.jara.utils.IoUtils;

public class DiskCache implements Cache<String, InputStream> {

    private static final String TAG = "DiskCache";
    private static final String DEFAULT_CACHE_DIR = "img";
    /**
     * Used when the builder is given no size; the cache opens only if the directory's usable space
     * exceeds the size in force.
     */
    private static final int DEFAULT_CACHE_SIZE = 50 * 1024 * 1024; // 50MiB

    /**
     * Codes passed to CacheAsyncTask to pick the background operation.
     */
    private static final int MESSAGE_CLEAR = 0;
    private static final int MESSAGE_INIT_DISK_CACHE = 1;
    private static final int MESSAGE_FLUSH = 2;
    private static final int MESSAGE_CLOSE = 3;

    /**
     * The cache is opened with one value per entry, so index 0 is the only slot written and read.
     */
    private static final int DISK_CACHE_DATA_INDEX = 0;
    private static final int DISK_CACHE_META_INDEX = 1;

    private static final int IO_BLOCK_SIZE = 16 * 1024;

    private File mCacheDir;
    /**
     * Null until the background open succeeds, and null again after a failed open, too little
     * space or a close; every access checks it under mDiskCacheLock.
     */
    private DiskLruCache mDiskLruCache;
    /**
     * True from construction until the first open attempt ends, whether or not it succeeded; get
     * waits on the lock while it is set.
     */
    private boolean mDiskCacheStarting = true;
    private final Object mDiskCacheLock = new Object();

    private final Options mOptions;

    /**
     * The options object is the Builder itself, kept as given, and its fields are read again when
     * a clear re-opens the cache.
     */
    protected DiskCache(Context context, Options options) {
        mOptions = options;
        init(context);
    }

    /**
     * Null before the open succeeds, after a failed open and after a close.
     */
    public File getFolder() {
        synchronized (mDiskCacheLock) {
            return (mDiskLruCache != null ? mDiskLruCache.getDirectory() : null);
        }
    }

    /**
     * Returns the entry's data stream, or null on a miss, an I/O error or an unopened cache;
     * closing the stream is left to the caller.
     */
    @Override
    public InputStream get(String key) {

        InputStream bitmap = null;
        synchronized (mDiskCacheLock) {
            // Wait while disk cache is started from background thread
            while (mDiskCacheStarting) {
                try {
                    // The background open calls notifyAll under this lock when it ends, which
                    // releases this wait.
                    mDiskCacheLock.wait();
                } catch (InterruptedException e) {
                }
            }

            // Null here means there was not enough free space or the open failed, and every get is
            // then a miss. It is read under the lock, so a close or clean on the background task
            // cannot null or close the cache between the check and the get.
            if (mDiskLruCache != null) {
                try {
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                    if (snapshot != null) {
                        bitmap = snapshot.getInputStream(DISK_CACHE_DATA_INDEX);
                    }
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    /**
     * Stores the stream's bytes under the key only if no entry exists yet; an existing entry is
     * kept and the given stream is left unread. A null key or stream is ignored, and the given
     * stream is not closed here.
     */
    @Override
    public void put(String key, InputStream inputStream) {
        if (key == null || inputStream == null) {
            return;
        }

        // The copy runs inside the lock, so gets, removes and other puts wait until the whole
        // stream has been written.
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                OutputStream out = null;
                try {
                    DiskLruCache.Snapshot snapshot = mDiskLruCache.get(key);
                    if (snapshot == null) {
                        // DiskLruCache returns a null editor while another edit of the same key is
                        // open, and then nothing is written.
                        final DiskLruCache.Editor editor = mDiskLruCache.edit(key);
                        if (editor != null) {
                            out = editor.newOutputStream(DISK_CACHE_DATA_INDEX);
                            try {
                                IoUtils.copy(inputStream, out);
                                // Commit publishes the entry; on failure abort discards the
                                // partial file, and the outer catch drops the error so it goes no
                                // further.
                                editor.commit();
                            } catch (Exception e) {
                                editor.abort();
                                throw e;
                            }
                        }
                    } else {
                        // The cache holds one value per entry, so closing this stream releases
                        // what the snapshot opened.
                        snapshot.getInputStream(DISK_CACHE_DATA_INDEX).close();
                    }
                } catch (Exception e) {
                } finally {
                    // Close the OutputStream if we used it.
                    IoUtils.closeSilently(out);
                }
            }
        }
    }

    @Override
    public void remove(String key) {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    // A missing key and an I/O error both end quietly.
                    mDiskLruCache.remove(key);
                } catch (IOException e) {
                    //Nothing really
                }
            }
        }
    }

    /**
     * Clean, flush and close only queue work; AsyncTask's default executor runs tasks one at a
     * time in submission order, after the queued open.
     */
    @Override
    public void clean() {
        new CacheAsyncTask().execute(MESSAGE_CLEAR);
    }

    @Override
    public void flush() {
        new CacheAsyncTask().execute(MESSAGE_FLUSH);
    }

    @Override
    public void close() {
        new CacheAsyncTask().execute(MESSAGE_CLOSE);
    }

    /**
     * Runs from the constructor; when it returns the cache is still unopened until the queued task
     * runs.
     */
    protected void init(Context context) {
        // Use the external or the internal cache dir, as set in the options
        if (mOptions.externalStorage) {
            mCacheDir = CacheUtils.getDiskCacheDir(context, mOptions.folder);
        } else {
            mCacheDir = CacheUtils.getInternalStorageCacheDir(context, mOptions.folder);
        }

        // Initialize disk cache on background thread
        new CacheAsyncTask().execute(MESSAGE_INIT_DISK_CACHE);
    }

    /**
     * Opens only if usable space strictly exceeds the configured size; otherwise the field stays
     * null and every get misses. The starting flag is cleared and waiters are woken in every
     * outcome, so no get stays blocked after a failed open.
     */
    private void initHttpDiskCache() {
        if (!mCacheDir.exists()) {
            mCacheDir.mkdirs();
        }

        synchronized (mDiskCacheLock) {
            if (CacheUtils.getUsableSpace(mCacheDir) > mOptions.size) {
                try {
                    // App version 1 and one value per entry; the size caps the bytes kept, with
                    // least recently used entries evicted past it.
                    mDiskLruCache = DiskLruCache.open(mCacheDir, 1, 1, mOptions.size);
                } catch (final IOException e) {
                    mDiskLruCache = null;
                }
            }
            mDiskCacheStarting = false;
            mDiskCacheLock.notifyAll();
        }
    }

    /**
     * delete closes the cache and removes its files, then the cache is opened again on this thread
     * while the lock is still held, so other threads never see the null or the raised flag in
     * between. A null or closed cache is left alone, so a clean after close does not re-open it.
     */
    protected void clearCacheInternal() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null && !mDiskLruCache.isClosed()) {
                try {
                    mDiskLruCache.delete();
                } catch (final IOException e) {
                    //Nothing really
                }
                mDiskLruCache = null;
                mDiskCacheStarting = true;
                initHttpDiskCache();
            }
        }
    }

    /**
     * Forces pending journal writes to disk; errors are dropped.
     */
    protected void flushCacheInternal() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    mDiskLruCache.flush();
                } catch (IOException e) {
                    //Nothing really
                }
            }
        }
    }

    /**
     * After a successful close the field stays null, since nothing re-opens it: gets miss and puts
     * and removes do nothing. A close that throws leaves the field set.
     */
    protected void closeCacheInternal() {
        synchronized (mDiskCacheLock) {
            if (mDiskLruCache != null) {
                try {
                    if (!mDiskLruCache.isClosed()) {
                        mDiskLruCache.close();
                        mDiskLruCache = null;
                    }
                } catch (final IOException e) {
                    //Nothing really
                }
            }
        }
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
     * Defaults to the img folder, 50 MiB and external storage; the setters return this for
     * chaining, and build passes the builder itself as the options.
     */
    public static class Builder extends DiskCache.Options {

        private final Context mContext;

        public Builder(Context context) {
            mContext = context;
            folder = DEFAULT_CACHE_DIR;
            size = DEFAULT_CACHE_SIZE;
            externalStorage = true;
        }

        public DiskCache.Builder withFolder(String folder) {
            this.folder = folder;
            return this;
        }

        public DiskCache.Builder withSize(int size) {
            this.size = size;
            return this;
        }

        public DiskCache.Builder useExternalStorage(boolean externalStorage) {
            this.externalStorage = externalStorage;
            return this;
        }

        public DiskCache build() {
            return new DiskCache(mContext, this);
        }
    }

    private static class Options {
        String folder;
        int size;
        boolean externalStorage;
    }
}
