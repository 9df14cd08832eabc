/*
 * Immutable record of a name, a path and a label with a float size, all fixed at construction.
 */
package app.model;

public class NameRecord {
    private final String name;
    private final String path;
    private final String label;
    private final float size;

    /**
     * No argument is checked, so any of them may be null.
     */
    public NameRecord(String name, String path, String label, float size) {
        this.name = name;
        this.path = path;
        this.label = label;
        this.size = size;

    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }
}
