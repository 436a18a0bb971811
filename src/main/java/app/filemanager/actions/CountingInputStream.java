/*
 * Wraps a stream and passes the result of every read to onBytesRead before returning it, so
 * subclasses can count bytes. close only marks this wrapper and leaves the wrapped stream open.
 */
package app.filemanager.actions;

import java.io.IOException;
import java.io.InputStream;

public abstract class CountingInputStream extends InputStream {
    public final InputStream stream;
    public long count;
    public boolean closed;

    public CountingInputStream(InputStream in) {
        stream = in;
        count = 0L;
        closed = false;
    }

    public abstract int onBytesRead(int result);

    @Override
    public void close() throws IOException {
        super.close();
        if (closed) {
            throw new IOException("already closed");
        }

        closed = true;
    }

    @Override
    public int read() throws IOException {
        int result = stream.read();
        // The raw result is passed on, including -1 at end of stream, so onBytesRead must ignore
        // non-positive values.
        onBytesRead(result);
        return result;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        int result = stream.read(buffer, offset, length);
        onBytesRead(result);
        return result;
    }
}
