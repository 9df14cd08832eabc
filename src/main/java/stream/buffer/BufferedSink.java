package stream.buffer;

import java.nio.channels.WritableByteChannel;

import okio.Buffer;
import okio.ByteString;

/**
 * Every write returns a BufferedSink so calls can be chained; it can also be used as a
 * WritableByteChannel.
 */
public interface BufferedSink extends Sink, WritableByteChannel {
    BufferedSink write(byte[] source);

    BufferedSink write(byte[] source, int offset, int byteCount);

    long writeAll(Source source);

    BufferedSink writeByte(int b);

    BufferedSink writeByteString(ByteString byteString);

    BufferedSink writeDecimalLong(long v);

    BufferedSink writeInt(int i);

    BufferedSink writeLong(long v);

    BufferedSink writeShort(int s);

    BufferedSink writeUtf8(String string);

    @Override
    void flush();

    Buffer buffer();
}
