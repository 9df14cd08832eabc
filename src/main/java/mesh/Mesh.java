/*
 * Holds a grid of rows by columns cells and fills a flat vertex array of x,y pairs by bilinear
 * interpolation between four corner points. setCorners copies coordinates into the corner objects,
 * and build must run afterwards to refresh the vertices. Subclasses reuse lerp, lerpInPlace and
 * the same row-major layout.
 */
package mesh;

import android.graphics.PointF;

public class Mesh {
    protected final int columns;
    protected final int rows;
    /**
     * Row-major x,y pairs, (columns+1)*(rows+1)*2 floats; the default 15 by 15 grid gives 16*16*2
     * = 512.
     */
    protected final float[] vertices;
    protected PointF bottomLeft;
    protected PointF bottomRight;
    protected PointF topLeft;
    protected PointF topRight;
    protected String name;

    public Mesh() {
        this(15, 15);
    }

    PointF lerp(PointF start, PointF end, float t) {
        float x = start.x + ((end.x - start.x) * t);
        float y = start.y + ((end.y - start.y) * t);
        return new PointF(x, y);
    }

    /**
     * Moves start toward end and returns start itself, so callers must own the point they pass in.
     */
    PointF lerpInPlace(PointF start, PointF end, float t) {
        start.x += ((end.x - start.x) * t);
        start.y += ((end.y - start.y) * t);
        return start;
    }

    /**
     * Each row first interpolates down the left and right sides at t = row/rows, then across
     * between them at u = col/columns. rows and columns must be positive for t and u to be finite.
     */
    public synchronized void build() {
        int vertsPerSide = getRows() + 1;
        int vertsPerSlice = getColumns() + 1;
        for (int row = 0; row < vertsPerSide; row++) {
            float t = (float) row / getRows();
            PointF sideLeft = lerp(this.topLeft, this.bottomLeft, t);
            PointF sideRight = lerp(this.topRight, this.bottomRight, t);
            for (int col = 0; col < vertsPerSlice; col++) {
                float u = (float) col / getColumns();
                PointF center = lerp(sideLeft, sideRight, u);
                // Vertex (row 1, col 2) on a 15-column grid lands at (1*16+2)*2 = 36.
                int index = (row * vertsPerSlice + col) * 2;
                vertices[index] = center.x;
                vertices[index + 1] = center.y;
            }
        }
    }

    /**
     * Coordinates are copied into the existing corner objects rather than replacing them, because
     * BezierMesh keeps references to these same objects in its edge arrays.
     */
    public synchronized void setCorners(PointF tl, PointF tr, PointF bl, PointF br) {
        topLeft.set(tl.x, tl.y);
        topRight.set(tr.x, tr.y);
        bottomLeft.set(bl.x, bl.y);
        bottomRight.set(br.x, br.y);
    }

    public int getRows() {
        return rows;
    }

    public float[] getVertices() {
        return vertices;
    }

    public int getColumns() {
        return columns;
    }

    @Override
    public String toString() {
        return "Mesh@"+Integer.toHexString(hashCode())+",{ tl:("+topLeft.x+", "+topLeft.y+"), "+
                "tr:("+topRight.x+", "+topRight.y+"), "+
                "bl:("+bottomLeft.x+", "+bottomLeft.y+"), "+
                "br:("+bottomRight.x+", "+bottomRight.y+")}";
    }

    public Mesh(int rows, int columns) {
        name = "Mesh";
        topLeft = new PointF();
        topRight = new PointF();
        bottomLeft = new PointF();
        bottomRight = new PointF();
        this.columns = columns;
        this.rows = rows;
        vertices = new float[(this.columns+1)*(this.rows+1)*2];
    }
}
