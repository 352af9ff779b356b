/*
 * Declares private accessors for a download's input stream and its total byte count.
 */
package lib.dcalandria.jara.download;

import java.io.InputStream;

public class DownloadResult {

    private InputStream getInputStream() {
        return null;
    }

    private int getTotalBytes() {
        return 0;
    }

}
