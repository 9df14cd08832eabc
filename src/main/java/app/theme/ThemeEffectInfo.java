/*
 * Holds one theme effect's settings, set through setters, and turns them into a visual object
 * through createVisual or createMaskedVisual, both of which read head and tail durations from an
 * EffectTimeline. The filter and filterType strings, compared without case, pick the branch. A PNG
 * frame sequence becomes an SEO, a screen or chroma video or single image becomes a BlendVisualM,
 * and "acv" builds a BlendVisualM straight from path and duration. createMaskedVisual also has a
 * "mask" video branch that uses maskPath, and it looks for five-digit zero-padded frame names,
 * where createVisual uses bare indexes. Both methods may write back to duration or beginTime, so
 * later calls can see changed values, and both return null when no branch matches or a file check
 * or probe fails.
 */
package app.theme;

import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.goto_;

import java.io.File;
import java.util.Locale;

class ThemeEffectInfo {
    private final String tag = "ThemeEffectInfo";

    /**
     * Start offset given as the first value of every range passed to c. createMaskedVisual's video
     * branch can reset it to 0.
     */
    private int beginTime;
    /**
     * A value of 0 means unset. The frame-sequence branches replace 0 with 100 per frame and keep
     * it.
     */
    private int duration;

    /**
     * filterType ("image", "video") and filter ("png", "screen", "chroma", "acv", "mask") together
     * select the branch in both create methods.
     */
    private String filterType;
    private String filter;
    /**
     * Directory that holds the frame files, which are named filePrefix plus the frame index plus
     * ".png". For the video, acv and mask branches, path is the media path itself.
     */
    private String path;
    private String filePrefix;
    private String maskPath;

    /**
     * Number of frame files to read. Sequences need more than 0, and the single-image blend
     * branches need exactly 1.
     */
    private int frameCount;

    public int getDuration() {
        return duration;
    }

    public void setBeginTime(int beginTime) {
        this.beginTime = beginTime;
    }

    /**
     * Returns 1 only for filterType "buildin" with filter "gray", in any case, and 0 otherwise. A
     * null field gives 0, because equalsIgnoreCase is called on the literal.
     */
    public int getGrayMode(){
        if("buildin".equalsIgnoreCase(filterType)
                && "gray".equalsIgnoreCase(filter)){
            return 1;
        }

        return 0;
    }

    @Override
    public String toString() {
        // Includes hashCode so that separate instances with equal settings can be told apart in
        // logs.
        return "ThemeEffectInfo{" +
                ", Hash=" + this.hashCode() +
                ", mChromaColor=" + mChromaColor +
                ", mTrimStart=" + trimStart +
                ", mTrimEnd=" + trimEnd +
                ", filter='" + filter + '\'' +
                ", path='" + path + '\'' +
                ", maskPath='" + maskPath + '\'' +
                ", begintime=" + beginTime +
                ", duration=" + duration +
                ", filterType='" + filterType + '\'' +
                '}';
    }
    public void setChromaColor(int mChromaColor) {
        this.mChromaColor = mChromaColor;
    }

    public void setFilterType(String filterType) {
        this.filterType = filterType;
    }

    /**
     * Passed to o on the video and mask blend objects only.
     */
    private boolean invert;
    public void setInvert(boolean invert) {
        this.invert = invert;
    }

    /**
     * The trim range is applied only when trimEnd > trimStart, so the defaults of 0 and 0, or a
     * reversed pair, mean no trim.
     */
    private int trimStart;
    private int trimEnd;

    /**
     * Green unless setChromaColor is called. Passed to q only when filter is "chroma".
     */
    private int mChromaColor = Color.GREEN;

    public String getFilter() {
        return filter;
    }

    public void setAlignEnd(boolean alignEnd) {
        this.alignEnd = alignEnd;
    }

    /**
     * When true, the range end passed to c is the timeline's tail duration negated, instead of an
     * absolute end time.
     */
    private boolean alignEnd;
    public M createVisual(EffectTimeline timeline){
        M visual = null;

        if ("png".equalsIgnoreCase(getFilter()) || "image".equalsIgnoreCase(filterType)) {
            // Only frame 0 is checked. inJustDecodeBounds makes decodeFile fill in outWidth and
            // outHeight without decoding pixels, so a missing or undecodable first frame leaves
            // the result null.
            File file = new File(path, String.format(Locale.getDefault(), "%s%d.png", filePrefix, 0));

            if (file.exists() && frameCount > 0) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                if (options.outWidth > 0 && options.outHeight > 0) {
                    // For example, 12 frames with no duration set give a duration of 1200.
                    if (duration == 0) {
                        duration = 100 * frameCount;
                    }

                    // Integer division: duration 1000 with 3 frames gives a period of 333, so
                    // frames are passed at offsets 0, 333 and 666.
                    long period = duration / frameCount;

                    SEO object = new SEO(options.outWidth, options.outHeight);

                    // The start is clamped to the timeline head: head 500 with beginTime 200 gives
                    // 500.
                    int begin = Math.max(timeline.getHeadDuration(), beginTime);
                    object.c(begin, begin + duration);
                    // Each frame i is looked up with an unpadded index, for example prefix "fx"
                    // and i 7 give "fx7.png". Files after frame 0 are not checked for existence.
                    for (int i = 0; i < frameCount; i++) {
                        object.a(i * period, new File(path, String.format(Locale.getDefault(), "%s%d.png", filePrefix, i)).getAbsolutePath());
                    }

                    object.g(duration);
                    // With alignEnd, c is called again with the negated tail as the end, followed
                    // by s(0). Without it, a keyStart of 0 or more gets the same c call after
                    // s(keyStart), and r(keyEnd) follows only if keyEnd is 0 or more. With
                    // neither, the first range stays.
                    if(alignEnd) {
                        object.c(begin, -timeline.getTailDuration());
                        object.s(0);
                    } else if(keyStart >= 0){
                        object.s(keyStart);
                        object.c(begin, -timeline.getTailDuration());
                        if(keyEnd >=0){
                            object.r(keyEnd);
                        }
                    }

                    visual = object;
                }
            }
        } else if ("screen".equalsIgnoreCase(getFilter()) || "chroma".equalsIgnoreCase(getFilter())) {
            if ("video".equalsIgnoreCase(filterType)) {
                final goto_ ec = new goto_();
                // This local duration shadows the field. It comes from probing path into ec, and a
                // result of 0 or less yields null.
                int duration = EnhanceVideoEditor.a(path, ec, null);
                if (duration > 0) {
                    final BlendVisualM bmo;
                    // A chroma filter uses the five-argument constructor and then applies the
                    // chroma colour. A screen filter uses the four-argument form.
                    if("chroma".equalsIgnoreCase(getFilter())){
                        bmo = new BlendVisualM(path, duration, ec.l(),
                                ec.j(), 8);
                        bmo.q(mChromaColor);
                    }else{
                        bmo = new BlendVisualM(path, duration, ec.l(),
                                ec.j());
                    }
                    bmo.o(invert);

                    // Gets the larger of the configured and probed lengths: configured 0 and
                    // probed 4000 give 4000.
                    bmo.g(Math.max(this.duration, duration));
                    if (trimEnd > trimStart) {
                        bmo.b(trimStart, trimEnd);
                    }

                    // A positive configured duration fixes the end at beginTime + duration, even
                    // with alignEnd. Otherwise alignEnd gives the negated tail, and without
                    // alignEnd the end is at most beginTime. Unlike sequences, beginTime is not
                    // clamped to the head.
                    if (this.duration > 0) {
                        bmo.c(beginTime, beginTime + this.duration);
                    } else {
                        bmo.c(beginTime, alignEnd ? -timeline.getTailDuration() : beginTime + this.duration);
                    }
                    visual = bmo;
                }

            } else if ("image".equalsIgnoreCase(filterType)) {
                File file = new File(path, String.format(Locale.getDefault(), "%s%d.png", filePrefix, 0));
                // This blend branch accepts exactly one frame file.
                if (file.exists() && frameCount == 1) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                    if (options.outWidth > 0 && options.outHeight > 0) {
                        String imagePath = new File(path, String.format(Locale.getDefault(), "%s%d.png", filePrefix, 0)).getAbsolutePath();

                        final BlendVisualM bmo;
                        if("chroma".equalsIgnoreCase(getFilter())){
                            // Math.max keeps the length passed to the constructor at least 1 when
                            // duration is 0.
                            bmo = new BlendVisualM(imagePath, Math.max(duration, 1), options.outWidth, options.outHeight,
                                    8);
                            bmo.q(mChromaColor);
                        }else{
                            bmo = new BlendVisualM(imagePath, Math.max(duration, 1), options.outWidth, options.outHeight);
                        }

                        if (this.duration > 0) {
                            bmo.c(beginTime, beginTime + duration);
                        } else {
                            bmo.c(beginTime, alignEnd ? -timeline.getTailDuration() : beginTime + duration);
                        }

                        visual = bmo;
                    }
                }
            }
        } else if ("acv".equalsIgnoreCase(getFilter())) {
            // A positive duration is required. path goes to the constructor without any existence
            // check.
            if (getDuration() > 0) {
                final BlendVisualM bmo = new BlendVisualM(path, getDuration(), 0, 0,
                        65536, null);
                bmo.c(beginTime, beginTime + getDuration());
                visual = bmo;
            }
        }

        return visual;
    }

    /**
     * keyStart and keyEnd default to -1, which the sequence branches treat as unset.
     */
    public void setKeyStart(int key){
        keyStart = key;
    }
    public void setKeyEnd(int key){
        keyEnd = key;
    }

    private int keyStart = -1;
    private int keyEnd = -1;
    /**
     * Follows createVisual with these differences: five-digit padded frame names, trim applied
     * before invert, alignEnd taking precedence over a positive duration in the video and image
     * branches, and an extra "mask" branch.
     */
    public M createMaskedVisual(EffectTimeline timeline){
        M visual = null;

        if ("png".equalsIgnoreCase(getFilter()) || "image".equalsIgnoreCase(filterType)) {
            // Frame names are zero-padded to five digits: prefix "m" and frame 3 give
            // "m00003.png".
            File file = new File(path, String.format(Locale.getDefault(), "%s%05d.png", filePrefix, 0));

            if (file.exists() && frameCount > 0) {
                final BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                if (options.outWidth > 0 && options.outHeight > 0) {
                    if (duration == 0) {
                        duration = 100 * frameCount;
                    }

                    long period = duration / frameCount;

                    SEO object = new SEO(options.outWidth, options.outHeight);

                    int begin = Math.max(timeline.getHeadDuration(), beginTime);
                    object.c(begin, begin + duration);
                    for (int i = 0; i < frameCount; i++) {
                        object.a(i * period, new File(path, String.format(Locale.getDefault(), "%s%05d.png", filePrefix, i)).getAbsolutePath());
                    }

                    object.g(duration);
                    if(alignEnd) {
                        object.c(begin, -timeline.getTailDuration());
                        object.s(0);
                    } else if(keyStart >= 0){
                        object.s(keyStart);
                        object.c(begin, -timeline.getTailDuration());
                        if(keyEnd >=0){
                            object.r(keyEnd);
                        }
                    }

                    visual = object;
                }
            }
        } else if ("screen".equalsIgnoreCase(getFilter()) || "chroma".equalsIgnoreCase(getFilter())) {
            if ("video".equalsIgnoreCase(filterType)) {
                final goto_ ec = new goto_();
                int duration = EnhanceVideoEditor.a(path, ec, null);
                if (duration > 0) {
                    final BlendVisualM bmo;
                    if("chroma".equalsIgnoreCase(getFilter())){
                        bmo = new BlendVisualM(path, duration, ec.l(),
                                ec.j(), 8);
                        bmo.q(mChromaColor);
                    }else{
                        bmo = new BlendVisualM(path, duration, ec.l(),
                                ec.j());
                    }

                    if (trimEnd > trimStart) {
                        bmo.b(trimStart, trimEnd);
                    }

                    bmo.o(invert);

                    bmo.g(Math.max(this.duration, duration));

                    // Holds when this.duration is negative. The field itself is reset, so
                    // beginTime 300 with duration -100 becomes 0 and stays 0 for later calls.
                    if(beginTime > beginTime + this.duration){
                        beginTime = 0;
                    }

                    // alignEnd wins even when duration is positive. Otherwise the end is beginTime
                    // + duration.
                    bmo.c(beginTime, alignEnd ? -timeline.getTailDuration() : beginTime + this.duration);
                    visual = bmo;
                }

            } else if ("image".equalsIgnoreCase(filterType)) {
                File file = new File(path, String.format(Locale.getDefault(), "%s%05d.png", filePrefix, 0));
                if (file.exists() && frameCount == 1) {
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                    if (options.outWidth > 0 && options.outHeight > 0) {
                        String imagePath = new File(path, String.format(Locale.getDefault(), "%s%05d.png", filePrefix, 0)).getAbsolutePath();

                        final BlendVisualM bmo;
                        if("chroma".equalsIgnoreCase(getFilter())){
                            bmo = new BlendVisualM(imagePath, Math.max(duration, 1), options.outWidth, options.outHeight,
                                    8);
                            bmo.q(mChromaColor);
                        }else{
                            bmo = new BlendVisualM(imagePath, Math.max(duration, 1), options.outWidth, options.outHeight);
                        }
                        // No positive-duration case here: alignEnd decides the end directly, and
                        // otherwise the end is beginTime + duration.
                        bmo.c(beginTime, alignEnd ? -timeline.getTailDuration() : beginTime + duration);
                        visual = bmo;
                    }
                }
            }
        } else if ("acv".equalsIgnoreCase(getFilter())) {
            if (getDuration() > 0) {
                final BlendVisualM bmo = new BlendVisualM(path, getDuration(), 0, 0,
                        65536, null);
                bmo.c(beginTime, beginTime + getDuration());
                visual = bmo;
            }
        } else if ("mask".equalsIgnoreCase(getFilter())) {
            // filterType is not checked. path is probed as a video, and maskPath is passed as the
            // constructor's last argument.
            final goto_ ec = new goto_();
            int duration = EnhanceVideoEditor.a(path, ec, null);
            if (duration > 0) {
                final BlendVisualM bmo = new BlendVisualM(path, duration, ec.l(),
                        ec.j(), 4, maskPath);

                bmo.o(invert);

                // The larger of the configured and probed lengths, as in the screen and chroma
                // video branch.
                bmo.g(Math.max(this.duration, duration));
                if (trimEnd > trimStart) {
                    bmo.b(trimStart, trimEnd);
                }

                final int end;
                if (alignEnd) {
                    end = -timeline.getTailDuration();
                } else {
                    end = beginTime + this.duration;
                }

                // Without alignEnd, returns null when the range would run backwards, e.g.
                // beginTime 2000 with duration -500 gives an end of 1500.
                if(alignEnd || beginTime <= end) {
                    bmo.c(beginTime, end);
                    visual = bmo;
                }
            }
        }

        return visual;
    }

    public void setTrimRange(int trimStart, int trimEnd) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setFilePrefix(String filePrefix) {
        this.filePrefix = filePrefix;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setMaskPath(String maskPath) {
        this.maskPath = maskPath;
    }

    public String getFilterType() {
        return filterType;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
