/*
 * Checked download failure that keeps the response code it was created with alongside the message.
 */
package lib.dcalandria.jara.download;

import java.io.IOException;

public class DownloadException extends IOException {

    private int statusCode;

    public DownloadException(int responseCode, String message) {
        super(message);

        statusCode = responseCode;
    }
}
