/*
 * Lets one CanvasObject be reused from frame to frame, by setting its inherited canvas field
 * instead of creating a new object each time.
 */
package app.media3;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.CanvasObject;

/**
 * The canvas object handed to custom drawing, pointed at each frame's canvas in turn.
 */
class CanvasObjectHolder extends CanvasObject {
    CanvasObjectHolder(Canvas canvas) {
        super(canvas);
    }

    void setCanvas(Canvas canvas) {
        this.canvas = canvas;
    }
}
