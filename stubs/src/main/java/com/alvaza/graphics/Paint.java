package com.alvaza.graphics;

/** Stand-in for the SDK's native-backed paint: the platform paint. */
public class Paint {
    final android.graphics.Paint paint = new android.graphics.Paint();

    public void setAntiAlias(boolean antiAlias) {
        paint.setAntiAlias(antiAlias);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }
}
