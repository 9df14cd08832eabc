package stream.buffer;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

import okio.Buffer;
import okio.ByteString;
import okio.Options;

/**
 * Fixed-size reads declare EOFException; readString, exhausted, select and skip declare no checked
 * exception.
 */
public interface BufferedSource extends Source, ReadableByteChannel {
    byte readByte() throws EOFException;

    byte[] readByteArray(long byteCount) throws EOFException;

    ByteString readByteString(long byteCount) throws EOFException;

    long readLong() throws EOFException;

    int readInt() throws EOFException;

    String readString(Charset charset);

    short readShort() throws EOFException;

    String readUtf8(long byteCount) throws EOFException;

    String readUtf8Line() throws EOFException;

    boolean exhausted();

    void require(long byteCount) throws EOFException;

    int select(Options options);

    void skip(long byteCount);

    Buffer buffer();
}
