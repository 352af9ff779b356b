package lib.dcalandria.jara.utils;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Adds mark and reset to a FileInputStream through its channel, so reset moves the wrapped stream
 * itself back to the marked position.
 */
public class MarkableFileInputStream extends FilterInputStream {

    private final FileChannel channel;
    private long mark = -1;

    public MarkableFileInputStream(FileInputStream in) {
        super(in);
        channel = in.getChannel();
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void mark(int readLimit) {
        try {
            mark = channel.position();
        } catch (IOException e) {
            mark = -1;
        }
    }

    @Override
    public synchronized void reset() throws IOException {
        if (mark < 0) throw new IOException("Mark not set");
        channel.position(mark);
    }
}
