/*
 * Static helpers that query CameraManager for camera ids, lens facing, sensor orientation and
 * high-speed video modes, and turn the display rotation into degrees. Each method fetches
 * CameraManager from the given Context itself, so no state is shared between calls and they can be
 * called in any order. The orientation helpers build on getDisplayRotation. getSlowMotionList
 * keeps cameras with the constrained high-speed capability and hands each to addSlowMotionSizes,
 * which drops duplicates through addIfAbsent. supportsHighSpeed picks a camera by facing and
 * delegates to hasHighSpeedFps. A CameraAccessException is printed and turned into a fallback
 * return value rather than thrown.
 */
package app.shot;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Build;
import android.text.TextUtils;
import android.util.Range;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import com.alvaza.recorder.api.SlowMotionBean;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraUtils {
    /***
     * 获取当前设备的方向
     */
    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();

        // Any value other than the four Surface constants falls into the default label shared with
        // ROTATION_0, so the result is always 0, 90, 180 or 270.
        switch (rotation) {
            default:
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
    }

    /***
     * 获取相机方向
     */
    public static int getCorrectedRotation(Context activity, int degree) {
        int deviceOrientation = getDisplayRotation(activity);
        // Adding 360 before the modulo keeps the result non-negative for degree in 0..359: a
        // display at 90 with degree 270 gives (90 - 270 + 360) % 360 = 180.
        return (deviceOrientation - degree + 360) % 360;
    }

    /***
     * 获取手机当前选用摄像头的方向
     */
    public static int getCameraOrientation(Context context, String cameraId) {
        int rotation = getDisplayRotation(context);
        int result = 0;
        // Get the characteristics of the camera
        CameraManager cameraManager =
                (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            CameraCharacteristics cameraCharacteristics =
                    cameraManager.getCameraCharacteristics(cameraId);

            int orientation =
                    cameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);

            int facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);

            if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                // Front lens: the display rotation is added to the sensor angle and the sum is
                // reflected; 540 is 180 + 360, so the subtraction stays positive. Example:
                // orientation 270 and rotation 90 give (540 - 0) % 360 = 180.
                result = (540 - (orientation + rotation) % 360) % 360;
            } else if (facing == CameraCharacteristics.LENS_FACING_BACK) { // back-facing
                // Back lens: sensor angle minus display rotation, so orientation 90 and rotation
                // 90 give 0. A lens that is neither front nor back, such as an external one, keeps
                // result 0.
                result = (orientation - rotation + 360) % 360;
            }
            return result;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // Reached only when the characteristics query threw.
        return 0;
    }

    /**
     * Returns the first range, in array order, whose bounds are both at least 30. From [15,30],
     * [30,30], [24,60] the result is [30,30]; it is null when the array is null or no range
     * qualifies.
     */
    public static Range pickFpsRange(Range[] fpsRanges) {
        if (fpsRanges != null) {
            for (Range r : fpsRanges) {
                if ((int) r.getLower() >= 30
                        && (int) r.getUpper() >= 30) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * @param front 是否要前置相机,否则后置
     */
    public static String findCameraId(Context context, boolean front) {
        //获取CameraManager
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        // Set before the facing check, so when no camera matches, the last id in the list is
        // returned as a fallback. After an exception it is the last id examined. It stays null if
        // the list is empty or the list query throws.
        String lastId = null;
        //获取摄像头列表和各自的ID
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String cameraId : cameraIdList) {
                lastId = cameraId;
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                int facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                if (front && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return cameraId;
                } else if (!front && facing == CameraCharacteristics.LENS_FACING_BACK) {
                    return cameraId;
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return lastId;
    }

    /**
     * Adds one SlowMotionBean per pair of high-speed size and fps range, using the range's upper
     * bound as the fps. Lenses that are neither front nor back add nothing.
     */
    private static void addSlowMotionSizes(List<SlowMotionBean> list, CameraCharacteristics chars) {
        StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Range<Integer>[] fpsRanges = map.getHighSpeedVideoFpsRanges();
        if (fpsRanges == null || fpsRanges.length <= 0) {
            return;
        }
        // Below API 24 (N) the list is left unchanged even when the camera reports high-speed
        // ranges.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        int facing = chars.get(CameraCharacteristics.LENS_FACING);
        android.util.Size[] sizes = map.getHighSpeedVideoSizes();
        for (android.util.Size size : sizes) {
            //每个分辨率支持的帧率Range
            Range<Integer>[] ranges = map.getHighSpeedVideoFpsRangesFor(size);
            // Several ranges of one size can share an upper bound, e.g. [30,120] and [120,120],
            // which yields beans built from the same values; addIfAbsent skips any bean equal to
            // one already listed.
            for (Range<Integer> range : ranges) {
                if (facing == CameraCharacteristics.LENS_FACING_FRONT) {//==0
                    addIfAbsent(list, new SlowMotionBean(true, range.getUpper(), new Size(size.getWidth(), size.getHeight())));
                } else if (facing == CameraCharacteristics.LENS_FACING_BACK) {//==1
                    addIfAbsent(list, new SlowMotionBean(false, range.getUpper(), new Size(size.getWidth(), size.getHeight())));
                }
            }
        }

    }

    /**
     * Linear scan using SlowMotionBean.equals, so each insert costs O(n) over the list, and the
     * list keeps insertion order.
     */
    private static void addIfAbsent(List<SlowMotionBean> list, SlowMotionBean slowMotionBean) {
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).equals(slowMotionBean)) {
                return;
            }
        }
        list.add(slowMotionBean);
    }

    /**
     * 是否支持高速
     */
    public static boolean supportsHighSpeed(Context context, boolean front, int highSpeedFps,
                                            Size size) {
        //获取CameraManager
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        //获取摄像头列表和各自的ID
        try {
            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String cameraId : cameraIdList) {
                CameraCharacteristics cameraCharacteristics = cameraManager.getCameraCharacteristics(cameraId);
                int facing = cameraCharacteristics.get(CameraCharacteristics.LENS_FACING);
                // Only the first camera of the requested facing is tested. Its hasHighSpeedFps
                // result is returned even when false, so later cameras with the same facing are
                // never checked.
                if (facing == CameraCharacteristics.LENS_FACING_BACK && !front) {//后置
                    return hasHighSpeedFps(cameraCharacteristics, highSpeedFps, size);
                } else if (facing == CameraCharacteristics.LENS_FACING_FRONT && front) {//前置
                    return hasHighSpeedFps(cameraCharacteristics, highSpeedFps, size);
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // No camera of that facing was found, or a query threw.
        return false;
    }

    private static boolean hasHighSpeedFps(CameraCharacteristics chars, int highSpeedFps,
                                           Size previewSize) {
        StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        android.util.Size[] sizes = map.getHighSpeedVideoSizes();
        if (sizes == null || sizes.length <= 0) {
            return false;
        }
        for (android.util.Size size : sizes) {
            // Sizes are matched by pixel area, not by width and height: a 720x1280 request matches
            // a 1280x720 high-speed size, and so would any other size with 921600 pixels.
            if (size.getWidth() * size.getHeight() != previewSize.getWidth() * previewSize.getHeight()) {
                continue;
            }
            //每个分辨率支持的帧率Range
            Range<Integer>[] ranges = map.getHighSpeedVideoFpsRangesFor(size);
            for (Range<Integer> range : ranges) {
                // The requested fps must equal the range's lower bound exactly: for 120, [120,120]
                // matches but [30,120] does not.
                if (range.getLower() == highSpeedFps) {
                    return true;
                }
            }
        }
        return false;
    }


    public static int getLensFacing(Context context, String cameraId) {
        //获取CameraManager
        CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        //获取摄像头列表和各自的ID
        try {

            String[] cameraIdList = cameraManager.getCameraIdList();
            for (String id : cameraIdList) {
                // Characteristics are fetched for every id up to the match, so a
                // CameraAccessException on an earlier camera ends the search.
                CameraCharacteristics chars = cameraManager.getCameraCharacteristics(id);
                if (TextUtils.equals(id, cameraId)) {
                    return chars.get(CameraCharacteristics.LENS_FACING);
                }
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        // Fallback when the id is absent or a query threw; the caller cannot tell this apart from
        // a real front camera.
        return CameraCharacteristics.LENS_FACING_FRONT;
    }

    /**
     * 获取所有相机支持的慢镜头
     */
    public static List getSlowMotionList(Context context) {
        // Returned as a raw List whose elements are SlowMotionBean. A CameraAccessException stops
        // the scan and returns whatever was collected so far.
        List<SlowMotionBean> slowMotionList = new ArrayList<>();
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraIds = manager.getCameraIdList();
            for (String id : cameraIds) {
                CameraCharacteristics chars = manager.getCameraCharacteristics(id);
                int[] capabilities = chars.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
                if (capabilities == null || capabilities.length <= 0) {
                    continue;
                }
                for (int cap : capabilities) {
                    // addSlowMotionSizes runs once per matching capability entry; addIfAbsent
                    // keeps repeated calls from duplicating beans.
                    if (cap == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO) {
                        addSlowMotionSizes(slowMotionList, chars);
                    }
                }
            }
        } catch (CameraAccessException e1) {
            e1.printStackTrace();
        }
        return slowMotionList;
    }

    public static String getOtherCameraId(Context context, String cameraId) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        String lastId = null;
        try {
            String[] cameraIds = manager.getCameraIdList();
            for (String id : cameraIds) {
                // Returns the first id that differs from cameraId, which is the first id overall
                // when cameraId is null. With a single camera equal to cameraId, lastId makes it
                // return that same id; with an empty list it returns null.
                if (!TextUtils.equals(cameraId, id)) {
                    return id;
                }
                lastId = id;
            }
        } catch (CameraAccessException e1) {
            e1.printStackTrace();
        }
        return lastId;
    }
}
