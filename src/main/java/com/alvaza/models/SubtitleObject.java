/*
 * Wraps CaptionLiteObject for lyric captions. The constructors forward to the superclass, and the
 * setters call it and return this typed as SubtitleObject, so chained calls keep the subclass
 * type. The parcel layout is exactly the superclass's. The one piece of logic of its own is
 * moveToDraft, which moves the backing file into a draft folder and returns a copy that points at
 * the result.
 */
package com.alvaza.models;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.caption.CaptionLiteObject;

import java.io.File;

/**
 * 歌词对象，继承CaptionLiteObject
 */
@Deprecated
public class SubtitleObject extends CaptionLiteObject {

    public SubtitleObject(String lrcPath, int width, int height) {
        super(lrcPath, width, height);
    }

    public SubtitleObject(Context context, String originPath) {
        super(context, originPath);
    }

    public SubtitleObject(SubtitleObject subtitleObject) {
        super(subtitleObject);
    }

    /**
     * timeStart 与 timeEnd 不再使用
     *
     * @param width
     * @param height
     * @param timeStart
     * @param timeEnd
     */
    @Deprecated
    public SubtitleObject(String lrcPath, int width, int height,
                          int timeStart,int timeEnd) {
        // The two time arguments are dropped; only the path and size reach the superclass.
        this(lrcPath, width, height);
    }

    /**
     * @param lrcPath  内容格式为LRC格式的路径
     * @param width    宽
     * @param height   高
     * @param isAppTempFile 是否为移动app的临时目录
     * @param checkVer
     * @throws InvalidArgumentException
     */
    public SubtitleObject(String lrcPath, int width, int height,
                          boolean isAppTempFile, int checkVer)
            throws InvalidArgumentException {
        // Forwards all arguments unchanged; any InvalidArgumentException comes from the
        // superclass.
        super(lrcPath, width, height, isAppTempFile, checkVer);
    }

    @Override
    public SubtitleObject setAppliedByMask(boolean isAppliedByMask) {
        super.setAppliedByMask(isAppliedByMask);
        return this;
    }

    /**
     *
     * @param mixTime         转场显示时长
     * @param mixOutTime      转场隐藏时长
     */
    @Override
    public SubtitleObject setFadeInOut(final float mixTime,
                                       final float mixOutTime) {
        super.setFadeInOut(mixTime, mixOutTime);
        return this;
    }

    @Override
    public SubtitleObject setShowPointFs(PointF p1, PointF p2,
                                                       PointF p3, PointF p4) {
        super.setShowPointFs(p1, p2, p3, p4);
        return this;
    }

    @Override
    public SubtitleObject setShowRectangle(RectF avRect) {
        super.setShowRectangle(avRect);
        return this;
    }

    @Override
    public SubtitleObject setTimelineRange(float timeStart,
                                                         float timeEnd) {
        super.setTimelineRange(timeStart, timeEnd);
        return this;
    }

    /**
     * Reads exactly what the superclass wrote, since writeToParcel adds nothing.
     */
    protected SubtitleObject(Parcel in) {
        super(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    /**
     * Returns null when FileUtils.isExist reports the draft path missing. An empty path, or a path
     * whose text already contains draftPath, gives a plain copy with no move. Otherwise the file
     * is renamed into draftPath under its own name, e.g. /tmp/a.lrc with draft /d becomes
     * /d/a.lrc, and the copy gets the new absolute path. If the rename fails, the copy keeps the
     * old path.
     */
    @Override
    public SubtitleObject moveToDraft(String draftPath) {
        if (FileUtils.isExist(draftPath)) {
            if (TextUtils.isEmpty(getPath()) || getPath().contains(draftPath)) {
                return new SubtitleObject(this);
            } else {
                File fileSrc = new File(getPath());
                File fileDst = new File(draftPath, fileSrc.getName());
                if (!fileSrc.renameTo(fileDst)) {
                    return new SubtitleObject(this);
                }
                SubtitleObject subtitleObject = new SubtitleObject(this);
                // Set on the copy only. This object still holds the old path, which no longer
                // exists after a successful rename.
                subtitleObject.mPath = fileDst.getAbsolutePath();
                return subtitleObject;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor, i.e. through the superclass reader.
     */
    public static final Creator<SubtitleObject> CREATOR = new Creator<SubtitleObject>() {
        @Override
        public SubtitleObject createFromParcel(Parcel in) {
            return new SubtitleObject(in);
        }

        @Override
        public SubtitleObject[] newArray(int size) {
            return new SubtitleObject[size];
        }
    };
}
