/*
 * Fetches http and https URIs. fetch first asks the rescheduler to reschedule, then downloads the
 * URI's string form through the shared DefaultDownloader, forwarding progress as a fraction when a
 * listener is given. If the request allows disk caching and a cache is supplied, the download is
 * stored under a hashed key and read back from the cache. The ResourceHandler then checks the
 * stream's header and loads only supported formats; otherwise fetch returns null. getDefault keeps
 * one lazily created instance, and whichever stream is in use is closed when fetch ends.
 */
package lib.dcalandria.jara.fetchers;

import android.content.Context;
import android.net.Uri;

import java.io.InputStream;
import java.util.Arrays;

import lib.dcalandria.jara.Jara;
import lib.dcalandria.jara.cache.DiskCache;
import lib.dcalandria.jara.download.DefaultDownloader;
import lib.dcalandria.jara.download.Downloader;
import lib.dcalandria.jara.utils.CacheUtils;
import lib.dcalandria.jara.utils.IoUtils;

/**
 * 'http' or 'https' scheme Fetcher
 *
 */
public class NetworkFetcher implements Jara.Fetcher {

    private static NetworkFetcher sInstance;

    private final DefaultDownloader mDownloader;

    /**
     * The same array is returned by getSchemes and searched by accept, so both always agree on the
     * supported schemes.
     */
    private static final String[] sSchemes = new String[] { "http",
            "https" };

    protected NetworkFetcher(Context context) {
        mDownloader = DefaultDownloader.getInstance(context);
    }

    public static NetworkFetcher getDefault(Context context) {
        if (sInstance == null) {
            synchronized (NetworkFetcher.class) {
                if (sInstance == null) {
                    sInstance = new NetworkFetcher(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public String[] getSchemes() {
        return sSchemes;
    }

    @Override
    public boolean accept(Uri uri) {
        return (uri == null) ? false : Arrays.asList(sSchemes).contains(uri.getScheme());
    }

    @Override
    public Jara.Resource fetch(final Jara.RequestOptions options, final Jara.ProgressListener progressListener, Jara.ResourceHandler resourceHandler, DiskCache diskCache, Jara.Pool pool, Jara.Rescheduler rescheduler) throws Exception {

        if (rescheduler != null) {
            // Runs before any download work starts, so it happens even when the download later
            // fails.
            rescheduler.reschedule();
        }

        final String diskKey = getDiskCache(options);
        final Uri uri = options.uri;

        Jara.Resource resource = null;
        InputStream in = null;
        try {
            if (progressListener == null) {
                in = mDownloader.download(uri.toString(), null);
            } else {
                in = mDownloader.download(uri.toString(), new Downloader.ProgressListener() {
                    @Override
                    public void onProgress(String key, int progress, int total) {
                        // Progress becomes a fraction, e.g. 512 of 2048 gives 0.25; with float
                        // division, a total of 0 yields infinity or NaN instead of throwing.
                        progressListener.onProgress(uri, (float) progress / (float) total);
                    }
                });
            }
            if (in != null) {
                // Once cached, the download stream is consumed and closed, and the cached copy is
                // read instead. When the cache skipped the write, the download stream is kept.
                if (options.addToDiskCache && diskCache != null) {
                    diskCache.put(diskKey, in);
                    // get the InputStream from diskCache
                    InputStream cached = diskCache.get(diskKey);
                    if (cached != null) {
                        in.close();
                        in = cached;
                    }
                }

                // load the resource if the stream holds a supported format
                if (resourceHandler.check(in)) {
                    resource = resourceHandler.load(in, options.width, options.height, pool);
                }
            }

        } finally {
            IoUtils.closeSilently(in);
        }

        return resource;
    }

    @Override
    public void resume() {
        // do nothing
    }

    @Override
    public void pause() {
        // do nothing
    }


    /**
     * Builds the disk cache key from the full URI string; fetch computes it once and uses it for
     * both the put and the get.
     */
    protected String getDiskCache(Jara.RequestOptions options) {
        return CacheUtils.hashKeyForDisk(options.uri.toString());
    }

}
