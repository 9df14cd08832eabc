/*
 * Bends the mesh grid into a cubic Bezier patch. The left and right sides are cubic curves running
 * from the shared corner points through two control points each, and each row is a cubic curve
 * between those side points. setCorners and setControlPoints only store points, so build must be
 * called after them to refresh the vertex array.
 */
package mesh;

import android.graphics.PointF;

public class BezierMesh extends Mesh {
    private PointF topLeftCtrl;
    private PointF bottomLeftCtrl;
    private PointF topRightCtrl;
    private PointF bottomRightCtrl;
    private PointF leftUpperCtrl;
    private PointF leftLowerCtrl;
    private PointF rightUpperCtrl;
    private PointF rightLowerCtrl;
    private PointF[] leftEdge;
    private PointF[] rightEdge;

    public BezierMesh() {
        this(15, 15);
    }

    /**
     * Evaluates a four-point cubic at t. The first level uses lerp, which allocates new points, so
     * the in-place steps after it change only those temporaries and never the caller's control
     * points.
     */
    private PointF evalCurve(PointF[] input, float t) {
        //"De Casteljau's algorithm"
        PointF b0 = input[0];
        PointF b1 = input[1];
        PointF b2 = input[2];
        PointF b3 = input[3];
        PointF q0 = lerp(b0, b1, t);
        PointF q1 = lerp(b1, b2, t);
        PointF q2 = lerp(b2, b3, t);
        PointF r0 = lerpInPlace(q0, q1, t);
        PointF r1 = lerpInPlace(q1, q2, t);
        PointF s0 = lerpInPlace(r0, r1, t);
        return s0;
    }

    @Override
    public synchronized void build() {
        int vertsPerSide = this.getRows() + 1;
        int vertsPerSlice = this.getColumns() + 1;
        for (int row = 0; row < vertsPerSide; row++) {
            // For row t, this picks a point on each side curve and takes the row curve's two inner
            // controls as straight blends from topLeftCtrl to topRightCtrl and from bottomLeftCtrl
            // to bottomRightCtrl.
            float t = (float) row / (float) getRows();
            PointF sideLeft = evalCurve(this.leftEdge, t);
            PointF sideRight = evalCurve(this.rightEdge, t);
            PointF frontHorz = lerp(this.topLeftCtrl, this.topRightCtrl, t);
            PointF backHorz = lerp(this.bottomLeftCtrl, this.bottomRightCtrl, t);
            for (int col = 0; col < vertsPerSlice; col++) {
                float u = (float) col / (float) getColumns();
                PointF[] horzArr = new PointF[4];
                horzArr[0] = sideLeft;
                horzArr[1] = frontHorz;
                horzArr[2] = backHorz;
                horzArr[3] = sideRight;
                // sideLeft and sideRight are reused for every column; evalCurve leaves its inputs
                // unchanged, so they stay valid across the loop. At u 0 and u 1 the curve returns
                // the side points.
                PointF center = evalCurve(horzArr, u);
                int index = (row * vertsPerSlice + col) * 2;
                this.vertices[index] = center.x;
                this.vertices[index + 1] = center.y;
            }
        }
    }

    /**
     * Parameters arrive in a different order from the fields. Each one is copied into the existing
     * point, so the edge arrays see the new values. Corners are not touched here.
     */
    public synchronized void setControlPoints(
            PointF topLeft, PointF leftUpper, PointF bottomLeft, PointF rightUpper,
            PointF topRight, PointF leftLower, PointF bottomRight, PointF rightLower) {
        this.topLeftCtrl.set(topLeft);
        this.leftUpperCtrl.set(leftUpper);
        this.bottomLeftCtrl.set(bottomLeft);
        this.rightUpperCtrl.set(rightUpper);
        this.topRightCtrl.set(topRight);
        this.leftLowerCtrl.set(leftLower);
        this.bottomRightCtrl.set(bottomRight);
        this.rightLowerCtrl.set(rightLower);
    }

    public BezierMesh(int rows, int columns) {
        super(rows, columns);
        this.name = "BezierMesh";
        this.topLeftCtrl = new PointF();
        this.bottomLeftCtrl = new PointF();
        this.topRightCtrl = new PointF();
        this.bottomRightCtrl = new PointF();
        this.leftUpperCtrl = new PointF();
        this.leftLowerCtrl = new PointF();
        this.rightUpperCtrl = new PointF();
        this.rightLowerCtrl = new PointF();
        // The edge arrays hold the base class's corner objects and this class's control objects by
        // reference, which is why both setters copy values in place.
        this.leftEdge = new PointF[]{this.topLeft, this.leftUpperCtrl, this.leftLowerCtrl, this.bottomLeft};
        this.rightEdge = new PointF[]{this.topRight, this.rightUpperCtrl, this.rightLowerCtrl, this.bottomRight};
    }
}
