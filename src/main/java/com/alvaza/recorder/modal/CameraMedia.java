/*
 * Presents a filtered camera frame as a video media object and keeps the frame's clip in line with
 * an attached layer. attachLayer needs the frame to sit in a parent group whose internal frame is
 * non-null. It stores the layer, binds the media node to that group, tags the group with the
 * layer's ref id and applies the clip. applyClip takes the media's own clip rect, or fits one to
 * the layer's aspect ratio, rotates it to the camera angle and pushes it to the frame.
 * updateParams reapplies the clip after a parameter change, and releaseLayer turns later applyClip
 * calls into no-ops.
 */
package com.alvaza.recorder.modal;

import android.annotation.SuppressLint;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.internal.LayerInfoImpl;
import com.alvaza.models.internal.MediaNode;
import com.alvaza.recorder.RecorderManager;
import com.alvaza.utils.MiscUtils;

@SuppressLint("LongLogTag")
public class CameraMedia extends MediaObject {
    private Frame.FilteredFrame cameraFrame;
    private LayerInfoImpl layer;

    public CameraMedia(Frame.FilteredFrame filteredFrame) {
        // Type, duration and layer index are read from the wrapped frame, so the media's timing
        // and sort weight follow it.
        applyMediaObjectParams(MediaType.MEDIA_VIDEO_TYPE, Float.MAX_VALUE, filteredFrame.getFrameType(), filteredFrame.getTotalDuration(), filteredFrame.getLayerIndex());
        this.cameraFrame = filteredFrame;
    }

    /**
     * Does nothing until attachLayer has stored a layer.
     */
    private void applyClip() {
        if (this.layer != null) {
            RectF clipRectF = getClipRectF();
            // With no usable clip, fixClipRect derives a rect from the layer's aspect ratio and
            // the media size.
            if (clipRectF == null || clipRectF.isEmpty()) {
                Rect rect = new Rect();
                MiscUtils.fixClipRect(this.layer.getAspectRatio(), getWidth(), getHeight(), rect);
                Log.d("RecorderCore(CameraMedia)", String.format("fixClipRect , layer aspect:%f,size(%d,%d),clip:%s mOriginalAngle:%d: this:%s", new Object[]{Float.valueOf(this.layer.getAspectRatio()), Integer.valueOf(getWidth()), Integer.valueOf(getHeight()), rect.toString(), Integer.valueOf(getOriginalAngle()), this}));
                applyRotatedRect(rect);
                this.cameraFrame.setClipRect(rect);
            } else {
                // The float edges are truncated toward zero by the int casts.
                Rect rect2 = new Rect((int) clipRectF.left, (int) clipRectF.top, (int) clipRectF.right, (int) clipRectF.bottom);
                applyRotatedRect(rect2);
                this.cameraFrame.setClipRect(rect2);
            }
            // The frame bounds are reset to the full recorder video size only for angles that are
            // multiples of 180.
            if (getOriginalAngle() % 180 == 0) {
                Rect rect3 = new Rect(0, 0, RecorderManager.getInstance().getRecorderConfig().getVideoWidth(), RecorderManager.getInstance().getRecorderConfig().getVideoHeight());
                this.cameraFrame.setBounds(rect3);
            }
        }
    }

    /**
     * Only 90 or 270 degree angles change the rect. For angle 90 the matrix rotates by 270,
     * mapping (x, y) to (y, -x), then adds the internal height to y, giving (y, H - x). For angle
     * 270 it rotates by 90 to (-y, x), then adds the internal width to x, giving (W - y, x).
     */
    private void applyRotatedRect(Rect rect) {
        if (getOriginalAngle() % 180 != 0) {
            Matrix matrix = new Matrix();
            float originalAngle = (float) (360 - getOriginalAngle());
            matrix.preRotate(originalAngle);
            if (originalAngle == 270.0f) {
                matrix.postTranslate(0.0f, (float) getHeightInternal());
            } else {
                matrix.postTranslate((float) getWidthInternal(), 0.0f);
            }
            RectF rectF = new RectF(rect);
            matrix.mapRect(rectF);
            rectF.round(rect);
            Log.d("RecorderCore(CameraMedia)", String.format("applyActualRect  clip:%s,size internal(%d,%d)", new Object[]{rect, Integer.valueOf(getWidthInternal()), Integer.valueOf(getHeightInternal())}));
        }
    }

    /**
     * Synchronized with attachLayer and releaseLayer, so the clip is never computed against a
     * layer that is being swapped.
     */
    public synchronized void updateParams(int i, int i2, int i3) {
        applyMediaObjectParams(MediaType.MEDIA_VIDEO_TYPE, Float.MAX_VALUE, i, i2, i3);
        applyClip();
    }

    public synchronized void releaseLayer() {
        this.layer = null;
    }

    public String toString() {
        return "CameraMedia{hashCode=" + hashCode() + " ,mCameraFrame=" + this.cameraFrame + '}';
    }

    /**
     * When the frame has no parent, or the parent's internal frame is null, nothing is stored and
     * the layer remains unattached.
     */
    public synchronized void attachLayer(MediaNode mediaNode, LayerInfoImpl layerInfoImpl) {
        if (this.cameraFrame.getFrameParent() != null) {
            MGroup mGroup = (MGroup) this.cameraFrame.getFrameParent().getInternalFrame();
            if (mGroup != null) {
                this.layer = layerInfoImpl;
                mediaNode.setGroup(mGroup);
                mGroup.setUserData(this.layer.getRefId());
                applyClip();
            }
        }
    }
}
