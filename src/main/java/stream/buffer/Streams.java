package stream.buffer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

/**
 * Holds only static methods; each passes its argument unchanged to RectConversionOps or JvmStreams
 * and returns that result.
 */
public abstract class Streams {
    public static final BufferedSink bufferSink(Sink sink) {
        return RectConversionOps.bufferSink(sink);
    }

    public static final BufferedSource bufferSource(Source source) {
        return RectConversionOps.bufferSource(source);
    }

    public static final boolean isAssertionError(AssertionError e) {
        return JvmStreams.isAssertionError(e);
    }

    /**
     * Only the socket methods declare IOException; the file and stream ones declare none.
     */
    public static final Sink sinkFromSocket(Socket socket) throws IOException {
        return JvmStreams.sinkFromSocket(socket);
    }

    public static final Source sourceFromFile(File file) {
        return JvmStreams.sourceFromFile(file);
    }

    public static final Source sourceFromStream(InputStream inputStream) {
        return JvmStreams.sourceFromStream(inputStream);
    }

    public static final Source sourceFromSocket(Socket socket) throws IOException {
        return JvmStreams.sourceFromSocket(socket);
    }
}
