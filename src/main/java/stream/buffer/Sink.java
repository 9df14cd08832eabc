package stream.buffer;

import java.io.Closeable;
import java.io.Flushable;

import okio.Buffer;
import okio.Timeout;

public interface Sink extends Closeable, Flushable {
    void write2(Buffer source, long byteCount);

    Timeout timeout();

    /**
     * Redeclared without throws, so callers of close and flush need no IOException handling.
     */
    @Override
    void close();

    @Override
    void flush();
}
