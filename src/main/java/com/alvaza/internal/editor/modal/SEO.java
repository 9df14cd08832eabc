/*
 * Models an image-type media item whose settings go into native data slots and flags, several of
 * them recording a change key through changeTracker. loadMediaPath sets the source path and
 * switches once to the library placeholder when the requested path is missing. setBorderArea
 * stores a border rectangle and content size that setFilters then turns into a border filter
 * placed ahead of the caller's filters. setKeyFrames serializes its frames into one native byte
 * slot, and Parcel round trips write the superclass state first, then the key-frame list.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

import garroro.ByteWriter;

public class SEO extends ImageObject {

    private RectF borderArea;
    private int contentHeight;
    private int contentWidth;
    private List keyFrames;

    protected SEO() {

    }

    public boolean loadMediaPath(long j, String str) {
        // After a fallback has happened, later calls return true at once and leave the path as it
        // is.
        if (pathMissing)
            return true;
        // Falls back to the library's placeholder media when the requested path is missing.
        if (!EnhanceVideoEditor.isMediaAccessible(str) && EnhanceVideoEditor.isMediaAccessible(EnhanceVideoEditor.getLibraryPath())) {
            pathMissing = true;
            ExportConfig info = new ExportConfig();
            EnhanceVideoEditor.probeMedia(EnhanceVideoEditor.getLibraryPath(), info, null);
            // The probed video width goes to setEndSeconds and the height to setStartSeconds, the
            // same pair of setters the SEO(int, int) constructor fills.
            setEndSeconds((float) info.getVideoWidth());
            setStartSeconds((float) info.getVideoHeight());
            EditorLog.warn("AlvaZa(MediaObject)", "Media path " + str + " not exists.");
            // This calls the superclass setPathAt directly; when the library path is not
            // accessible either, control falls through to the call below with the original path.
            return super.setPathAt(-1, j, EnhanceVideoEditor.getLibraryPath());
        }
        return setPathAt(-1, j, str);
    }

    @Override
    public void setCropBounds(Rect pRect, Rect pRect2) {
        native_setData(16, pRect != null ? packRect(pRect) : 0);
        // With an animation type past STATIC, a non-empty first rect and no usable second rect,
        // the second rect becomes a copy of the first, so slot 17 is filled too.
        if (getAnimationType().ordinal() > VisualM.AnimationType2.STATIC.ordinal() && pRect != null && !pRect.isEmpty() && (pRect2 == null || pRect2.isEmpty())) {
            pRect2 = new Rect(pRect);
        }
        native_setData(17, pRect2 != null ? packRect(pRect2) : 0);
        changeTracker.addKey(1L);
    }

    public SEO(int i, int i2) {
        setEndSeconds((float) i);
        setStartSeconds((float) i2);
        setOrientation(0);
        setContentHeight(-1);
        setContentWidth(-1);
        setCropFlags(true, false);
        setFlag128(true, false);
        setFlag8(true);
        native_removeArrayData(3);
        setMainMediaEnabled(true);
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        this.keyFrames = parcel.createTypedArrayList(VisualM.KeyFrame.CREATOR);
    }

    public SEO setKeyFrames(List list2) {
        // Nothing is written or tracked when sameFrames reports that the new list matches the
        // current one.
        if (!VisualM.KeyFrame.sameFrames(list2, this.keyFrames)) {
            List list = this.keyFrames;
            if (list == null) {
                this.keyFrames = new ArrayList();
            } else {
                list.clear();
            }
            // The field keeps its own list, so later changes to the caller's list are not seen; a
            // null argument leaves it empty.
            if (list2 != null)
                this.keyFrames.addAll(list2);
            if (!this.keyFrames.isEmpty()) {
                ByteWriter writer = ByteWriter.obtain();
                // The native blob is the frame count followed by each frame's writeTo output; an
                // empty list writes null to slot 65542 instead.
                writer.writeInt(this.keyFrames.size());
                for (int i = 0; i < this.keyFrames.size(); i++) {
                    ((VisualM.KeyFrame) this.keyFrames.get(i)).writeTo(writer);
                }
                native_setData(65542, writer.toByteArray());
                writer.recycle();
            } else {
                native_setData(65542, null);
            }
            changeTracker.addKey(2L);
        }
        return this;
    }

    public SEO(int i, byte[] bArr, int i2, int i3) {
        super(i, bArr, i2, i3);
        setOrientation(0);
        setCropFlags(true, false);
        setFlag128(true, false);
        setMainMediaEnabled(true);
    }

    @Override
    public void setFilters(List list) {
        VisualM.FilterParams filterParams;
        List arrayList;
        // The border filter exists only after setBorderArea, and its inputSize comes from the end
        // and start seconds read as ints.
        if (this.borderArea != null) {
            filterParams = new VisualM.FilterParams().putPointF("contentSize", new PointF((float) this.contentWidth, (float) this.contentHeight)).putPointF("inputSize", new PointF(getEndSecondsInt(), getStartSecondsInt())).putRectF("borderArea", this.borderArea);
            filterParams.index = 3;
        } else {
            filterParams = null;
        }
        // With no caller filters, only the border filter is set when present, otherwise filter 0;
        // setFirstFrame is not called on this path.
        if (list == null || list.size() == 0) {
            if (filterParams != null) {
                setFilterAt(filterParams.index, filterParams);
            } else {
                setFilterAt(0);
            }
            return;
        }
        if (filterParams != null) {
            arrayList = new ArrayList(list);
            // Drops a leading type-0 entry and any border entry; the border filter is put first instead.
            int i = 0;
            // Because i steps back after each removal, every leading index-0 entry is dropped, not
            // just one: entries with index [0, 0, 5, 3] become [5], and the insert below turns
            // that into [3, 5].
            while (i < arrayList.size()) {
                if ((((VisualM.FilterParams) arrayList.get(i)).index == 0 && i == 0) || ((VisualM.FilterParams) arrayList.get(i)).index == 3) {
                    arrayList.remove(i);
                    i--;
                }
                i++;
            }
            arrayList.add(0, filterParams);
        } else {
            // Without a border area, the caller's list is used as it is, without a copy, and is
            // only read.
            arrayList = list;
        }
        int i2 = 0;
        while (i2 < arrayList.size()) {
            setFilterParams(((VisualM.FilterParams) arrayList.get(i2)).index, (VisualM.FilterParams) arrayList.get(i2), i2 == 0);
            i2++;
        }
        setFirstFrame(true);
    }

    @Override
    public boolean setClipTime(int i, int i2) {
        EditorLog.warn("AlvaZa(MediaObject)", "SEO not support setTimeRange");
        return false;
    }

    public SEO(Parcel parcel) {
        super();
        readFromParcel(parcel);
    }

    public void setBorderArea(RectF rectF, int i, int i2) {
        RectF mergeCrop = rectF;
        if (mergeCrop != null && mergeCrop.isEmpty()) {
            mergeCrop = null;
        }
        // borderArea is always non-null after this call, so setFilters builds the border filter
        // from now on.
        this.borderArea = new RectF(mergeCrop);
        this.contentWidth = i;
        this.contentHeight = i2;
        if (this.native_getByteArray(65537) == null)
            setFilterAt(0);
    }

    public SEO(String str, int i, int i2) {
        this(i, i2);
        // A null or empty path throws InvalidParameterException after the two-int constructor has
        // already run. The gif check is case-sensitive, so only a lowercase ending clears flag
        // 128.
        if (!TextUtils.isEmpty(str)) {
            setPath(str);
            if (str.endsWith("gif"))
                setFlag128(false, false);
            return;
        }
        throw new InvalidParameterException("Invalid path");
    }

    public SEO(byte[] bArr, int i, int i2) {
        this(1004, bArr, i, i2);
    }

    @Override
    public boolean setTimeline(int i, int i2) {
        return super.setTimeline(i, i2);
    }

    public void reset2() {
        setPath((String) null);
        native_removeArrayData(3);
    }

    public void enableMainMedia(boolean z) {
        // Only logs. Flag 262144 is changed through setMainMediaEnabled instead.
        EditorLog.warn("AlvaZa(MediaObject)", "enableMainMedia not support. ");
    }

    @Override
    protected int getMediaType() {
        // Each call also sets the native id to this object's hashCode before returning type 5.
        setNativeId(hashCode());
        return 5;
    }

    public void setMainMediaEnabled(boolean z) {
        if (z) {
            addFlags(262144);
        } else {
            clearFlags(262144);
        }
    }

    public SEO setContentWidth(int i) {
        // Width goes to array slot 4 and height to slot 3. The SEO(int, int) constructor stores -1
        // in both.
        setArrayValue(4, (long) i);
        return this;
    }

    public SEO setContentHeight(int i) {
        setArrayValue(3, (long) i);
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // The key-frame list follows the superclass state, in the order readFromParcel reads it
        // back.
        parcel.writeTypedList(this.keyFrames);
    }

    public static final Creator<SEO> CREATOR = new Creator<SEO>() {
        @Override
        public SEO createFromParcel(Parcel parcel) {
            return new SEO(parcel);
        }

        @Override
        public SEO[] newArray(int i) {
            return new SEO[i];
        }
    };
}
