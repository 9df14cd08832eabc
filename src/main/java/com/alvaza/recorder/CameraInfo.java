/*
 * Reads one camera's capabilities from the platform camera service whenever they are asked for. A
 * camera id is set first. Each getter then asks the service again for that camera's
 * characteristics and reads one key. When no id is set or the service refuses access, the getters
 * return 0, null, 1 or false instead. getZoomCropRect turns a zoom factor into a crop rectangle
 * centered on the sensor's active array.
 */
package com.alvaza.recorder;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;

/**
 * 相机信息类
 */

public class CameraInfo {

    /**
     * The preview view is kept only to get a Context, through which the camera service is reached.
     */
    public CameraInfo(RecorderPreviewView recorderView) {
        owner = recorderView;
    }

    private RecorderPreviewView owner;
    /**
     * Null until setCameraId is called, and getCharacteristics returns null while it stays null.
     */
    private String cameraId;

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }

    public int getSensorOrientation() {
        final CameraCharacteristics characteristics = getCharacteristics();
        if (null != characteristics) {
            // Clockwise rotation in degrees of the sensor image relative to the device. It is 0
            // when the characteristics can't be read.
            return characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        }
        return 0;
    }

    /**
     * 曝光补偿值
     * <p>
     * see  CameraMetadata.CONTROL_AE_EXPOSURE_COMPENSATION
     */
    public Range getExposureCompensationRange() {
        final CameraCharacteristics characteristics = getCharacteristics();
        if (characteristics != null) {
            return characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        }
        return null;
    }

    /**
     * 设备最大支持zoom值
     *
     * @return float
     */
    public float getMaxDigitalZoom() {
        final CameraCharacteristics characteristics = getCharacteristics();
        if (null != characteristics) {
            return characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        }
        // A factor of 1 means no digital zoom, which is assumed when the camera can't be queried.
        return 1f;
    }

    /**
     * 自动曝光模式
     * see   CameraMetadata.CONTROL_AE_MODE_*
     */
    public int[] getAeModes() {
        final CameraCharacteristics characteristics = getCharacteristics();
        if (null != characteristics) {
            return characteristics.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_MODES);
        }
        return null;
    }

    /**
     * 获取自动白平衡
     */
    public int[] getAwbModes() {
        final CameraCharacteristics characteristics = getCharacteristics();
        if (characteristics != null) {
            return characteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        }
        return null;
    }

    public boolean isAeLockAvailable() {
        final CameraCharacteristics characteristics = getCharacteristics();
        if (characteristics != null) {
            return characteristics.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE);
        }
        return false;
    }

    /**
     * Each call queries the camera service again and nothing is cached. Returns null when there is
     * no camera id, and also on CameraAccessException, which is printed rather than rethrown.
     */
    CameraCharacteristics getCharacteristics() {
        if (cameraId == null) {
            return null;
        }
        final CameraManager mng = (CameraManager) owner.getContext().getSystemService(Context.CAMERA_SERVICE);
        try {
            return mng.getCameraCharacteristics(cameraId);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


    Rect getZoomCropRect(float sc) {
        final CameraCharacteristics characteristics = getCharacteristics();
        if (null == characteristics) {
            return null;
        }
        // A factor below 1 would crop outside the full sensor area, so no rectangle is produced.
        if (sc < 1.0f) return null;
        // Holds the device's maximum digital zoom. The requested factor is clamped to it in dst.
        final float minScale
                = characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        final float dst = Math.min(minScale, sc);
        final Rect canvas = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (null == canvas) {
            return null;
        }
        final int cropw = (int) (canvas.width() / minScale);
        final int croph = (int) (canvas.height() / minScale);

        final int spaceW = canvas.width() - cropw;
        final int spaceH = canvas.height() - croph;
        // The inset grows linearly from 0 at factor 1 to half the spare space at maximum zoom.
        // Example: a 4000x3000 array with max zoom 4 and sc 2 gives cropw 1000 and spaceW 3000, so
        // the left inset is 3000*1/3/2 = 500 and the rect spans 500..3500. If max zoom is 1, 0/0
        // yields NaN, which casts to 0, giving the full array.
        final int cropWLeft = (int) ((spaceW * (dst - 1) / (minScale - 1)) / 2);
        final int cropHTop = (int) ((spaceH * (dst - 1) / (minScale - 1)) / 2);
        final Rect rect = new Rect(cropWLeft, cropHTop, canvas.width() - cropWLeft, canvas.height() - cropHTop);
        return rect;
    }

}
