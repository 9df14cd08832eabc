package text;

/**
 * The text of a Lottie text layer.
 */
public interface TextSource {
}
