package stream.buffer;

import java.io.Closeable;
import java.io.IOException;

import okio.Buffer;
import okio.Timeout;

public interface Source extends Closeable {
    long read(Buffer sink, long byteCount);

    Timeout timeout();

    /**
     * Unlike Sink.close, this close still declares IOException.
     */
    @Override
    void close() throws IOException;
}
