/*
 * Holds one theme video clip's settings and builds its media object in buildImageObject.
 * EnhanceVideoEditor.d creates the object from source, and the result is cast to ImageObject. When
 * d returns null, a warning is logged and null is returned. The range beginTime to beginTime +
 * duration is always passed to b, and to c as well when hasRange is set. cropSide 1 or 2 then
 * picks a half rectangle. loop and music are only stored, returned or printed here.
 */
package app.theme;

import android.graphics.Rect;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.utils.Log;

class ThemeVideoInfo {
    private int beginTime;
    private int duration;
    private String source;
    private String music;
    private boolean loop;
    private boolean hasRange;
    /**
     * Only 1 and 2 set a crop rectangle. Any other value, including the default 0, leaves the
     * object uncropped.
     */
    private int cropSide;

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    public void setMusic(String music) {
        this.music = music;
    }

    public void setHasRange(boolean hasRange) {
        this.hasRange = hasRange;
    }

    public void setCropSide(int cropSide) {
        this.cropSide = cropSide;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    public boolean getHasRange() {
        return hasRange;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean getLoop() {
        return loop;
    }

    @Override
    public String toString() {
        return "ThemeVideoInfo [src=" + source + ", begintime=" + beginTime + ", duration="
                + duration + ", music=" + music + "]";
    }

    public M buildImageObject() {
        final ImageObject io = (ImageObject) EnhanceVideoEditor.d(source);
        if (io != null) {
            io.l(true);
            io.m(2);
            if (hasRange) {
                io.c(beginTime, beginTime + duration); // 用于trim
            }
            io.b(beginTime, beginTime + duration);
            final Rect rect;
            // Rect takes left, top, right, bottom. With u() 1920 and g() 1080, case 1 gives
            // (0,0,960,1080) and case 2 gives (960,0,1920,1080). An odd u() of 1281 splits at 640.
            // The same rect is passed for both arguments.
            switch (cropSide) {
                case 1:// 左边
                    rect = new Rect(0, 0, io.u() / 2, io.g());
                    io.b(rect, rect);
                    break;
                case 2:// 右边
                    rect = new Rect(io.u() / 2, 0, io.u(), io.g());
                    io.b(rect, rect);
                    break;
            }
        } else {
            // create obj failed for error path
            Log.w("AlvaZa", "Media path" + source + " create object failed.");
        }
        // Null when creation failed, so callers must check the result.
        return io;
    }

}
