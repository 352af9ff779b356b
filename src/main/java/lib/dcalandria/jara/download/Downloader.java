package lib.dcalandria.jara.download;

import java.io.InputStream;

/**
 * A downloader client capable of download a remote resource identified by a key and returns it as an InputSteam
 *
 */
public interface Downloader {

    /**
     * Listener used to report the download progress.
     */
    interface ProgressListener {
        /**
         * Reports bytes so far against the expected total for the given key.
         */
        void onProgress(String key, int progress, int total);
    }

    InputStream download(String key) throws InterruptedException, DownloadException;

    /**
     * The listener may be null; NetworkFetcher passes null when nobody listens.
     */
    InputStream download(String key, ProgressListener listener) throws InterruptedException, DownloadException;

    void cancel(String key);

    void cancelAll();
}
