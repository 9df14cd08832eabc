/*
 * Holds one image asset as LottieParser reads it: the id that layers refer to, the "u" folder
 * prefix, the "p" file name, and the "w" and "h" size. Every field is final and set once by the
 * constructor. toString joins the prefix and the file name with nothing between them.
 */
package animation;

/**
 * An image asset of a Lottie animation: its id (the ref id of the layers that show it), its file
 * name inside the folder prefix, and its size.
 */
public class MediaItem {
    /**
     * Also the key of this item in the composition's asset map.
     */
    private final String id;
    private final String prefix;
    private final String fileName;
    private final int width;
    private final int height;

    public MediaItem(String id, String prefix, String fileName, int width, int height) {
        this.id = id;
        this.prefix = prefix;
        this.fileName = fileName;
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getFileName() {
        return fileName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return "MediaItem{id='" + id + "', file='" + prefix + fileName + "', " + width + "x" + height + '}';
    }
}
