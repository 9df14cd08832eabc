/*
 * Immutable name with x and y offsets; the constructor takes x before y, unlike the field
 * declaration order.
 */
package app.model;

public class NamedOffset {
    private final String name;
    public final float offsetY, offsetX;

    public NamedOffset(String name, float offsetX, float offsetY) {
        this.name = name;
        this.offsetY = offsetY;
        this.offsetX = offsetX;
    }
}
