/*
 * Holds three mutable points.
 */
package app.model;

import android.graphics.PointF;

public class TriplePoint {

    private final PointF first, second, third;

    /**
     * Allocates its own points. Setters change them in place and getters return the live objects,
     * so edits made by callers show through.
     */
    public TriplePoint() {
        this.first = new PointF();
        this.second = new PointF();
        this.third = new PointF();
    }

    public PointF getFirst() {
        return first;
    }

    public void setFirst(float x, float y) {
        this.first.set(x, y);
    }

    public PointF getSecond() {
        return second;
    }

    public void setSecond(float x, float y) {
        this.second.set(x, y);
    }

    public PointF getThird() {
        return third;
    }

    public void setThird(float x, float y) {
        this.third.set(x, y);
    }

    /**
     * Stores the given points as they are, so this object and the caller share them.
     */
    public TriplePoint(PointF first, PointF second, PointF third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }
};
