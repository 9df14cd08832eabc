package resource;

/**
 * Options of a FontManager: none is read yet.
 */
public class FontOptions {
}
