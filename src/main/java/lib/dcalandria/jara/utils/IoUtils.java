package lib.dcalandria.jara.utils;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * I/O utilities
 *
 */
public class IoUtils {

    /**
     * Closes the closeable and ignores any checked exceptions. Does nothing if closeable is null.
     */
    public static void closeSilently(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Resets the stream and ignores any checked exceptions. Does nothing if in is null.
     */
    public static void resetSilently(InputStream in) {
        if (in != null) {
            try {
                // Only works if the stream supports mark and one was set earlier. If reset fails,
                // the error is ignored and the stream stays at its current position.
                in.reset();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Copies all bytes from the input stream to the output stream.
     *
     * @param in source
     * @param out sink
     * @return copied bytes
     * @throws IOException
     */
    public static long copy(InputStream in, OutputStream out) throws IOException {
        long total = 0;
        // Only the c bytes actually read are written each pass. The total is a long, so copies
        // over 2 GiB do not overflow. Neither stream is closed here.
        byte[] buffer = new byte[16 * 1024];
        int c;
        while ((c = in.read(buffer)) != -1) {
            out.write(buffer, 0, c);
            total += c;
        }
        return total;
    }

}
