package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.Arrays;

public class ImageObject extends VisualM {

    public final static Parcelable.Creator<ImageObject> CREATOR = new Parcelable.Creator<ImageObject>() {

        @Override
        public ImageObject createFromParcel(Parcel source) {
            ImageObject obj = new ImageObject();
            obj.readFromParcel(source);
            return obj;
        }

        @Override
        public ImageObject[] newArray(int size) {
            return new ImageObject[size];
        }
    };

    private final Rect bounds = new Rect();

    protected ImageObject() {
        super();
    }

    /**
     * Little-endian: 0x11223344 becomes {0x44, 0x33, 0x22, 0x11}.
     */
    private byte[] intToBytes(int i) {
        byte[] b = new byte[4];
        b[0] = (byte) (i & 0xFF);
        b[1] = (byte) ((i >> 8) & 0xFF);
        b[2] = (byte) ((i >> 16) & 0xFF);
        b[3] = (byte) ((i >> 24) & 0xFF);
        return b;
    }

    @Override
    public void apply(int projectWidth, int projectHeight, EnhanceVideoEditor ed) {
        float ar = getAspect();
        int resizeMode = getOrientation();
        // Custom size replaces the project size. Both custom dimensions are used when positive;
        // otherwise the clip rect is used, or the media size if the clip rect is empty.
        if (isCustomSize()) {
            if (getCustomWidth() > 0 && getCustomHeight() > 0) {
                projectWidth = getCustomWidth();
                projectHeight = getCustomHeight();
            } else {
                final Rect check = getCropRect();
                if (check.isEmpty()) {
                    projectWidth = getEndSecondsInt();
                    projectHeight = getStartSecondsInt();
                } else {
                    projectWidth = check.width();
                    projectHeight = check.height();
                }
            }

        }

        bounds.set(0, 0, projectWidth, projectHeight);
        // A non-zero mode fits the bounds to the aspect ratio (mode 2 crops)
        if (resizeMode != 0) {
            // Ratios are compared floored to one decimal, so 1.78 against 1.75 (both 1.7) keeps
            // the full bounds.
            if (M.roundToTenth(ar) != M
                    .roundToTenth(projectWidth / (float) projectHeight)) {
                if (resizeMode == 2) {
                    M.computeCropRect(ar, projectWidth, projectHeight, bounds);
                } else {
                    // Fit inside the frame with bars. For a 1000x1000 project and ar 0.5,
                    // draw_width is 500 and bounds become (250, 0, 750, 1000).
                    int draw_width = Math.round(projectHeight * ar);
                    int draw_height = (int) (projectWidth / ar);
                    if (projectWidth >= draw_width) {
                        bounds.left = (projectWidth - draw_width) / 2;
                        bounds.right = bounds.left + draw_width;
                        bounds.top = 0;
                        bounds.bottom = projectHeight;
                    } else {
                        bounds.left = 0;
                        bounds.right = projectWidth;
                        bounds.top = (projectHeight - draw_height) / 2;
                        bounds.bottom = bounds.top + draw_height;
                    }
                }
            }
            // The end rect is null and so is stored as 0. This runs for every non-zero mode, even
            // when the ratios matched and bounds cover the whole frame.
            setCropRects(bounds, null);

        }
        // Zoom scales the bounds by 1.05 about the project center, so 1000x1000 maps to (-25, -25,
        // 1025, 1025). ZOOM_OUT goes from the bounds to the larger rect and ZOOM_IN the reverse,
        // replacing the rects set above.
        if (getAnimationType() == VisualM.AnimationType2.ZOOM_OUT) {
            RectF src = new RectF(bounds);
            RectF dst = new RectF();
            // The matrix is a shared static, so it is reset before every use.
            M.transformMatrix.reset();
            M.transformMatrix.setScale(1.05f, 1.05f, projectWidth / 2.f,
                    projectHeight / 2.f);
            M.transformMatrix.mapRect(dst, src);
            setCropRectsF(src, dst);
        } else if (getAnimationType() == VisualM.AnimationType2.ZOOM_IN) {
            RectF src = new RectF(bounds);
            RectF dst = new RectF();
            M.transformMatrix.reset();
            M.transformMatrix.setScale(1.05f, 1.05f, projectWidth / 2.f,
                    projectHeight / 2.f);
            M.transformMatrix.mapRect(dst, src);
            setCropRectsF(dst, src);
        }
        // Gets the overridden size when custom size is on.
        super.apply(projectWidth, projectHeight, ed);
    }

    @Override
    public M clone() {
        return new ImageObject(this);
    }

    @Override
    public void setMaxDuration(int nDuration) {
        super.setMaxDuration(nDuration);
    }

    public void setCustomSize(boolean isCustomSize) {

        // The same bit isCustomSize tests.
        if (isCustomSize)
            this.addFlags(8388608L);
        else
            this.clearFlags(8388608L);
    }

    public ImageObject(int nDuration) {
        super();
        // A non-positive duration falls back to 4000.
        if (nDuration <= 0)
            nDuration = 4000;
        setMaxDuration(nDuration);
    }

    @Override
    protected int computeDuration(final boolean isCheckTime) {
        // Length shrinks with speed: 4000 at speed 2.0 gives 2000. Zero speed, or isCheckTime,
        // returns the unscaled length.
        if (isCheckTime || getSpeed() == 0)
            return super.computeDuration(isCheckTime);
        return (int) (super.computeDuration(false) / getSpeed());
    }

    public boolean setSpeed(float speed) {
        // Stored in hundredths, so 1.5 becomes 150. The accepted range 0.1 to 100 gives 10 to
        // 10000, which fits the 16 bits getSpeed reads back.
        if (speed >= 0.1 && speed <= 100) {
            native_setData(19, (long) (speed * 100));
            return true;
        }
        return false;
    }

    public void setRange(int startX, int endX) {
        super.setOffsets(startX, endX);
    }

    public void setFlag8(boolean bFlag) {
        if (bFlag) {
            addFlags(8);
        } else {
            clearFlags(8);
        }

    }

    public void setFilterLevel(int level) {
        native_setData(23, level);
    }

    public ImageObject(int nDuration, int width, int height) {
        this(nDuration, null, width, height);
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Must come after super's fields to mirror writeToParcel.
        native_setData(0, in.createByteArray());// imagedata
    }

    public ImageObject setImageData(final byte[] data, int width, int height) {
        byte[] temp = native_getByteArray(0);
        // Identical bytes change nothing, and no change key is recorded.
        if (!Arrays.equals(temp, data)) {
            setPath((String) null);
            // Width and height go through the seconds setters into the two halves of slot 2, as
            // the constructors do.
            setEndSeconds(width);
            setStartSeconds(height);
            native_setData(0, data); // set image data
            changeTracker.addKey(3L);
        }
        return this;
    }

    public ImageObject setSolidColor(int color) {
        // A 1x1 image whose 4 bytes are the color, low byte first.
        return this.setImageData(intToBytes(color), 1, 1);
    }

    public ImageObject(int nDuration, byte[] data, int width, int height) {
        this();
        setEndSeconds(width);
        setStartSeconds(height);
        setMaxDuration(nDuration);
        native_setData(0, data);
    }

    public ImageObject(ImageObject other) {
        super(other);
    }

    public ImageObject(String path, int nDuration, int width, int height) {
        this(nDuration);
        setEndSeconds(width);
        setStartSeconds(height);
        setPath(path);
        // Path-based images start as STATIC.
        setAnimation(VisualM.AnimationType2.STATIC);
    }

    @Override
    public int getCustomHeight() {
        return super.getCustomHeight();
    }

    @Override
    public int getCustomWidth() {
        return super.getCustomWidth();
    }

    public float getSpeed() {
        // Low 16 bits of slot 19 in hundredths, so 150 reads as 1.5.
        return (native_getLong(19) & 0xFFFF) / 100.0f;
    }

    public boolean isCustomSize() {
        return hasFlags(8388608L);
    }

    @Override
    protected int getMediaType() {
        return 2;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByteArray(native_getByteArray(0));// imagedata
    }
}
