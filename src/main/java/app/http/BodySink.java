/*
 * Abstract base for body outputs that can be flushed and closed.
 */
package app.http;

import java.io.Closeable;
import java.io.Flushable;

public abstract class BodySink implements Closeable, Flushable {
}
