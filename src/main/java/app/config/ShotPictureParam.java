/*
 * Carries the settings and results of one picture capture as public mutable fields: output paths,
 * target size, quality, callbacks, the resulting bitmap and flags for whether the camera itself
 * takes the shot. Nothing is checked, and callers read and write the fields directly.
 */
package app.config;

import android.graphics.Bitmap;
import android.util.Size;

import com.alvaza.recorder.api.Callback;
import com.alvaza.recorder.api.ShotPictureCallBack;
import com.alvaza.recorder.modal.FilterParam;

public class ShotPictureParam
{
    public String path;
    public String originalPath;
    public int width;
    public int height;
    // 默认最好 。
    public int quality = 100;
    public ShotPictureCallBack callBack;
    public Bitmap bitmap;
    public Callback mCallback;

    /**
     * use Camera to take picture.
     */
    public boolean useCameraTakePicture = false;
    public boolean cameraTaken = false;
    public Size autoCameraPictureSize;
    public boolean ready;
    public FilterParam modalParam;
    public long timestamp;
    public boolean enabled;

    public ShotPictureParam()
    {

    }

    /**
     * Sets only the three given fields. The rest keep their defaults, such as quality 100 and both
     * camera flags false.
     */
    public ShotPictureParam(boolean useCameraTakePicture, Callback callback, FilterParam modalParam)
    {
        this.useCameraTakePicture = useCameraTakePicture;
        this.mCallback = callback;
        this.modalParam = modalParam;
    }

    @Override
    public String toString()
    {
        // Prints the size as width * height, or an empty string when autoCameraPictureSize is
        // null. It leaves out bitmap, ready, modalParam, timestamp and enabled.
        return "ShotPictureParam{" +
            ", path='" + path + '\'' +
            ", originalPath='" + originalPath + '\'' +
            ", width=" + width +
            ", height=" + height +
            ", quality=" + quality +
            ", callBack=" + callBack +
            ", mCallback=" + mCallback +
            ", useCameraTakePicture=" + useCameraTakePicture +
            ", cameraTaked=" + cameraTaken +
            ", mAutoCameraPictureSize=" + (autoCameraPictureSize != null ? autoCameraPictureSize.getWidth() + " * " + autoCameraPictureSize
            .getHeight() : "") +
            '}';
    }
}
