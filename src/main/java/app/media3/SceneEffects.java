package app.media3;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.view.Gravity;

import com.alvaza.BaseVirtual;
import com.alvaza.CoreHelper;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.MediaEditorApi;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.T;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.modal.ExportConfig;
import com.alvaza.internal.editor.transition.TCustomShader;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.Watermark;
import com.alvaza.models.internal.EffectClip;
import com.alvaza.utils.MiscUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public abstract class SceneEffects {

    /** RectF → Rect（宽高对齐到偶数） */
    static Rect toAlignedRect(RectF r) {
        Rect rc = new Rect();
        rc.left = (int) r.left;
        rc.top = (int) r.top;
        // The origin is truncated toward zero. Only the size is aligned, and right and bottom
        // follow from it.
        rc.right = rc.left + MiscUtils.alignValue((int) r.width(), 2);
        rc.bottom = rc.top + MiscUtils.alignValue((int) r.height(), 2);
        return rc;
    }

    /** 显示坐标下的 RectF → 源素材像素 Rect（宽高对齐到偶数） */
    static Rect toSourceRect(RectF r, MediaObject mo) {
        // Normalises by the display size, then scales to source pixels. Example: with display
        // 720×1280 and source 1080×1920, left 360 and width 360 become left 540 and width 540.
        RectF abs = new RectF(r.left / mo.getWidth(), r.top / mo.getHeight(),
                              r.right / mo.getWidth(), r.bottom / mo.getHeight());
        abs.left *= mo.getSrcWidth();
        abs.top *= mo.getSrcHeight();
        abs.right *= mo.getSrcWidth();
        abs.bottom *= mo.getSrcHeight();
        Rect rc = new Rect();
        rc.left = (int) abs.left;
        rc.top = (int) abs.top;
        // Right and bottom come from the truncated origin plus the aligned size, not from the
        // scaled right edge. Only width and height are aligned.
        rc.right = (int) (abs.left + MiscUtils.alignValue((int) abs.width(), 2));
        rc.bottom = (int) (abs.top + MiscUtils.alignValue((int) abs.height(), 2));
        return rc;
    }

    // ==================== 转场效果 ====================
    /**
     * 构造转场对象：
     * 1. 优先使用 filterId（滤镜转场）
     * 2. 否则交给 TransitionFactory 构造
     */
    private static T createTransition(VisualM from, VisualM to, Transition t, boolean overlap) {
        // Seconds to milliseconds: 1.5 s gives 1500.
        int durationMs = (int) (t.getDuration() * 1000f);
        // A filter id other than -1 takes the shader path. Both paths cast from and to to MGroup,
        // so any other VisualM kind throws ClassCastException.
        if (t.getFilterId() != -1) {
            VisualM.FilterParams fp = TransitionFactory.buildTransitionParams(t);
            TCustomShader cfs = new TCustomShader((MGroup) from, (MGroup) to, t.getFilterId(), fp, durationMs);
            cfs.setOverlap(overlap);
            return cfs;
        }
        return TransitionFactory.createTransition(t, (MGroup) from, (MGroup) to, durationMs, overlap);
    }

    /** 公开方法：在 from → to 之间插入转场，并写入 scene */
    public static T applyTransition(Scene scene, VisualM from, VisualM to, Transition t, boolean overlap) {
        if (from == null || to == null || t == null) return null;
        // Returns null and leaves the scene untouched when either side is shorter than
        // TimelineBuilder.MIN_DURATION_MS.
        if (from.getDuration() < TimelineBuilder.MIN_DURATION_MS || to.getDuration() < TimelineBuilder.MIN_DURATION_MS)
            return null;
        T tr = createTransition(from, to, t, overlap);
        if (tr != null) scene.getExtScene().setTransition(tr);
        return tr;
    }

    private static String getExtension(String filePath) {
        int dotIndex = filePath.lastIndexOf(".");
        // The result includes the dot: "a/b.png" gives ".png". A path with no dot gives "".
        if (dotIndex >= 0) return filePath.substring(dotIndex);
        return "";
    }

    /**
     * Never returns null. A null clip gives an empty list.
     */
    public static List collectEffects(EffectClip clip) {
        List list = new ArrayList();
        if (clip != null) {
            EffectType effectType = clip.getEffectType();
            // A clip with a filter id other than -1 is built whatever its effect type. A clip with
            // neither a filter nor a type yields nothing.
            if (effectType == null || -1 != clip.getFilterId()) {
                if (-1 != clip.getFilterId()) {
                    List list2 = AnimationEffectBuilder.buildEffects(clip);
                    if (list2 != null) {
                        list.addAll(list2);
                    }
                }
            } else if (effectType.ordinal() >= EffectType.TREMBLE.ordinal() &&
                       effectType.ordinal() <= EffectType.SPOTLIGHT.ordinal()) {
                List list3 = AnimationEffectBuilder.buildEffects(clip);
                if (list3 != null) {
                    list.addAll(list3);
                }
            }
        }
        return list;
    }

    public static List collectEffectsFromList(List clips) {
        List list = new ArrayList();
        if (clips != null && clips.size() > 0) {
            // Clips are selected first and built afterwards, so the output keeps input order.
            // Every element must be a non-null EffectClip.
            List inners = new ArrayList();
            Iterator clipIterator = clips.iterator();
            while (clipIterator.hasNext()) {
                EffectClip clip = (EffectClip) clipIterator.next();
                EffectType effectType = clip.getEffectType();
                if (effectType == null || -1 != clip.getFilterId()) {
                    if (-1 != clip.getFilterId()) {
                        inners.add(clip);
                    }
                } else if (effectType.ordinal() >= EffectType.TREMBLE.ordinal() &&
                           effectType.ordinal() <= EffectType.SPOTLIGHT.ordinal()) {
                    inners.add(clip);
                }
            }
            Iterator innerIterator = inners.iterator();
            while (innerIterator.hasNext()) {
                List list2 = AnimationEffectBuilder.buildEffects((EffectClip) innerIterator.next());
                if (list2 != null) {
                    list.addAll(list2);
                }
            }
        }
        return list;
    }

    public static List applyTransitions(List scenes, List media) {
        List result = new ArrayList();
        boolean isOverlap = CoreHelper.isOverlap();
        int i = 0;
        int timeOffsetMs = 0;
        while (true) {
            // Size is re-read on every pass. The loop ends at the first index past either scenes
            // or media. A scene that throws is printed and skipped, and the next index still runs.
            int size = scenes.size();
            try {
                if (i >= size) {
                    return result;
                }
                Scene originalScene = (Scene) scenes.get(i);
                // Cleared first so that a scene whose transition is absent, too short or fails to
                // build keeps no transition from an earlier pass.
                originalScene.getExtScene().setTransition(null);
                if (i >= media.size()) {
                    return result;
                }
                VisualM from = (VisualM) media.get(i);
                // Each overlapping transition before this item shortens the timeline by its
                // length, so the item moves earlier by the running total. Example: one earlier 1 s
                // overlapping transition moves 3000–6000 ms to 2000–5000 ms.
                from.setTimeline(from.getTimelineStart() - timeOffsetMs, from.getTimelineEnd() - timeOffsetMs);
                from.setChanged(true);
                Transition originalTransition = originalScene.getTransition();
                if (originalTransition != null) {
                    int nextIndex = i + 1;
                    // The last scene's transition is never applied because no item follows it.
                    if (nextIndex < scenes.size() && nextIndex < media.size()) {
                        T created = applyTransition(originalScene, from, (VisualM) media.get(nextIndex),
                                originalTransition,
                                isOverlap);
                        if (created != null) {
                            if (originalTransition.getType() != TransitionType.TRANSITION_BLINK_BLACK &&
                                originalTransition.getType() != TransitionType.TRANSITION_BLINK_WHITE) {
                                // Blink transitions add no shift. Outside overlap mode nothing is
                                // added, so later items keep their times.
                                timeOffsetMs += isOverlap ? MiscUtils.s2ms(originalTransition.getDuration()) : 0;
                            }
                            result.add(created);
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            i++;
        }
    }

    // ==================== 片尾水印 ====================
    /**
     * 添加片尾，并加入“动画效果”和“片尾图片”。
     */
    public static void addTrailer(MediaEditorApi editor, Trailer trailer) {
        if (TextUtils.isEmpty(trailer.getPath())) return;
        String path = trailer.getPath();
        ImageObject iviewImg = (ImageObject) EnhanceVideoEditor.createMediaObject(path);
        int fadeTime = (int) (trailer.getFadeDuration() * 1000);       // 渐变时长
        int trailerTime = (int) (trailer.getTrailerDuration() * 1000); // 片尾时长
        if (iviewImg != null) {
            try {
                // Both pieces sit on negative times ending at 0. Example: with a 0.5 s fade and a
                // 2 s trailer, the animation spans −2500 to 0 and the image −2000 to 0.
                AnimationEffects at = new AnimationEffects(-(fadeTime + trailerTime), 0);
                at.addKeyframes(65548, new VisualM.FilterParams().
                        add("default", 0.0f, 0.2f).add("brightness", 1.0f, 0.45f).
                        setRange(0, fadeTime));
                // Holds the values the fade ended on, 0.2 and 0.45, so nothing jumps when the fade
                // finishes.
                at.addKeyframes(65548, new VisualM.FilterParams().
                        add("default", 0.2f).add("brightness", 0.45f).
                        setRange(fadeTime, fadeTime + trailerTime));
                at.commit();
                editor.add(at);
                SEO iview = new SEO(path, iviewImg.getWidth(), iviewImg.getHeight());
                iview.setTimeline(-trailerTime, 0);
                iview.setStaticImage(true);
                iview.setAlignMode(1);
                iview.setRange(fadeTime, 0);
                editor.add(iview);
                // This object was created only to supply the width and height above.
                iviewImg.release();
            } catch (Exception exception) {
            }
        }
    }

    /**
     * 根据设置布局单个水印到 view。
     */
    public static void layoutWatermark(Watermark wvw, BaseVirtual.Size dstSize, int iwidth, int iheight, ImageObject iview) {
        Rect rect;
        RectF rectf = wvw.getShowRect();
        iview.setOverlay(true);
        // Only a path ending in .gif, in any letter case, stays animated.
        iview.setStaticImage(!wvw.getPath().toLowerCase(Locale.US).endsWith(".gif"));
        iview.setTopmost(true);
        rect = new Rect();
        // Placement rules are tried in this order: gravity, layout rect, default mode, then the
        // custom rects.
        if (wvw.isGravityMode()) {
            Rect tmpR = new Rect(0, 0, dstSize.width, dstSize.height);
            Gravity.apply(wvw.getGravity(), iwidth, iheight, tmpR, wvw.getXAdj(), wvw.getYAdj(), rect);
            iview.setAlignMode(0);
        } else if (wvw.isUseLayoutRect()) {
            float llw = dstSize.width;
            float llh = dstSize.height;
            float lsar = iwidth / (float) iheight;
            int ll = 0;
            int lt = 0;
            int lw = iwidth;
            int lh = iheight;
            if (rectf != null) {
                ll = (int) (llw * rectf.left);
                lt = (int) (llh * rectf.top);
                // A zero width means the width follows from the height through the image aspect
                // ratio, and left becomes a fraction of the free space. Example: a 1280×720
                // output, a 200×100 image, height 0.2 and left 1.0 give 144 high, 288 wide and
                // left 992, flush right.
                if (rectf.width() == 0.0f) {
                    lh = (int) (rectf.height() * llh);
                    lw = (int) (lh * lsar);
                    ll = (int) ((llw - lw) * rectf.left);
                } else if (rectf.height() == 0.0f) {
                    lw = (int) (rectf.width() * llw);
                    lh = (int) (lw / lsar);
                    lt = (int) ((llh - lh) * rectf.top);
                } else {
                    lw = (int) (rectf.width() * llw);
                    lh = (int) (rectf.height() * llh);
                }
            }
            rect.set(ll, lt, ll + lw, lt + lh);
            iview.setAlignMode(0);
        } else if (wvw.getShowMode() == Watermark.MODE_DEFAULT) {
            float fl = 0f, ft = 0f;
            int left = 0;
            int top = 0;
            int width = iwidth;
            int height = iheight;
            if (rectf != null) {
                fl = rectf.left;
                ft = rectf.top;
                // Here right and bottom scale the image size, and left and top are fractions of
                // the leftover space: 0 is flush left or top, 1 is flush right or bottom. Example:
                // width 200 on 1280 with left 1 gives left 1080.
                if (rectf.right > 0f) width = (int) (iwidth * rectf.right);
                if (rectf.bottom > 0f) height = (int) (iheight * rectf.bottom);
                left = (int) ((dstSize.width - width) * fl);
                top = (int) ((dstSize.height - height) * ft);
            }
            rect.set(left, top, left + width, top + height);
            iview.setAlignMode(0);
        } else {
            // Custom modes read rectf as edge fractions of the output. A null rectf leaves an
            // empty rect.
            if (null != rectf) {
                rect.set((int) (rectf.left * dstSize.width), (int) (rectf.top * dstSize.height),
                         (int) (rectf.right * dstSize.width), (int) (rectf.bottom * dstSize.height));
            }
            if (wvw.getShowMode() == Watermark.MODE_CUSTOM_RECT_NONE) iview.setAlignMode(0);
            else if (wvw.getShowMode() == Watermark.MODE_CUSTOM_RECT_EXPANDING) iview.setAlignMode(2);
            else iview.setAlignMode(1);
        }
        iview.setCropRects(rect, rect);
        iview.setMode(VisualM.AnimationType2.STATIC);
    }

    /**
     * 构建水印并加入编辑器（支持动图/图片）。
     */
    public static void addWatermark(Watermark wvw, EnhanceVideoEditor editor,
                                    BaseVirtual.Size dstSize, List scenes, boolean isOverlap) {
        if (wvw.getPath() == null || TextUtils.isEmpty(wvw.getPath())) {
            return;
        }
        if (!FileUtils.isExist(EnhanceVideoEditor.getAppContext(), wvw.getPath())) {
            return;
        }
        // get image size
        int iw = 0, ih = 0;
        ExportConfig config = new ExportConfig();
        if (wvw.getPath().startsWith("asset")) {
            String fileName = wvw.getPath();
            fileName = fileName.replaceFirst("assets://", "");
            fileName = fileName.replaceFirst("asset://", "");
            try {
                Bitmap ib = BitmapFactory.decodeStream(EnhanceVideoEditor.getAppContext().getAssets().open(fileName));
                if (null != ib) {
                    iw = ib.getWidth();
                    ih = ib.getHeight();
                    ib.recycle();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            EnhanceVideoEditor.loadMediaMetadata(wvw.getPath(), config, null, true);
            iw = config.getVideoWidth();
            ih = config.getVideoHeight();
        }
        SEO iview = new SEO(wvw.getPath(), iw, ih);
        layoutWatermark(wvw, dstSize, iw, ih, iview);
        float tEnd = wvw.getEndTime();
        float tStart = wvw.getStartTime();
        float duration = getTimelineDuration(scenes);
        if (isOverlap) {
            // Overlap mode keeps the span at least 1 s.
            duration = Math.max(1, duration);
        }
        // A custom span is used only when start is non-negative and lies before both the total and
        // the end. The end is clamped to the total. Example: total 7 s, start 2, end 10 gives
        // 2000–7000 ms. Otherwise the watermark covers the whole timeline.
        if (duration > tStart && tEnd > tStart && tStart >= 0) {
            iview.setTimeline((int) (tStart * 1000), (int) (Math.min(tEnd, duration) * 1000));
        } else {
            iview.setTimeline(0, (int) (duration * 1000));
        }
        editor.addDataSource(iview);
    }

    public static void applyMusicFilter(List videoList, List audioList, String filterFilePath, MusicFilterType musicFilterType, float customDepth, MusicFilterType.MusicReverbOption[] musicReverbOptionArr, MusicFilterType.MusicReverbOption[] musicReverbOptionArr2,
            float presetDepth, String presetName) {
        if (!TextUtils.isEmpty(filterFilePath)) {
            // An empty path changes nothing. A null type falls back to NORMAL.
            if (musicFilterType == null) {
                musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
            }
            // Custom parameters need both the CUSTOM type and a non-NaN depth. Otherwise preset
            // parameters are used, even for CUSTOM.
            boolean isCustom = musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM && !Float.isNaN(customDepth);
            for (int i = 0; i < videoList.size(); i++) {
                VideoObject videoObject = (VideoObject) videoList.get(i);
                // Matching uses exact source string equality, and each match gets a newly built
                // filter object.
                if (filterFilePath.equals(videoObject.getSource())) {
                    videoObject.setFilter(musicFilterType.ordinal(), isCustom ? AudioObjectFactory.createCustomCurve(customDepth, musicReverbOptionArr, musicReverbOptionArr2, presetDepth) : AudioObjectFactory.createPresetCurve(presetDepth, presetName));
                }
            }
            for (int j = 0; j < audioList.size(); j++) {
                AudioObject audioObject = (AudioObject) audioList.get(j);
                if (filterFilePath.equals(audioObject.getSource())) {
                    audioObject.setFilter(musicFilterType.ordinal(), isCustom ? AudioObjectFactory.createCustomCurve(customDepth, musicReverbOptionArr, musicReverbOptionArr2, presetDepth) : AudioObjectFactory.createPresetCurve(presetDepth, presetName));
                }
            }
        }
    }

    public static float getTimelineDuration(List scenes) {
        float duration = 0.0f;
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = (Scene) scenes.get(i);
            float transitionDuration = 0.0f;
            if (CoreHelper.isOverlap() && i < scenes.size() - 1) {
                Transition transition = scene.getTransition();
                Scene nextScene = (Scene) scenes.get(i + 1);
                // No time is lost when either scene is under 0.05 s, the transition is missing, or
                // it is a blink or null type. The last scene's transition is never counted.
                if (scene.getDuration() < 0.05f || nextScene.getDuration() < 0.05f || transition == null || transition.getType() == TransitionType.TRANSITION_BLINK_WHITE || transition.getType() == TransitionType.TRANSITION_BLINK_BLACK || transition.getType() == TransitionType.TRANSITION_NULL) {
                    transitionDuration = 0.0f;
                } else {
                    transitionDuration = transition.getDuration();
                }
            }
            // In overlap mode each transition between two scenes is subtracted from the total.
            // Example: three 3 s scenes joined by two 1 s transitions give 9 − 2 = 7 s. Without
            // overlap the result is the plain 9 s.
            duration += scene.getDuration() - transitionDuration;
        }
        return duration;
    }

    public static boolean saveFrameToFile(String srcPath, String outPath, float time, int width, int height) {
        if (srcPath != null && !srcPath.isEmpty() && outPath != null && !outPath.isEmpty()) {
            // A non-positive width or height falls back to the source video size.
            if (width <= 0 || height <= 0) {
                ExportConfig exportConfig = new ExportConfig();
                EnhanceVideoEditor.loadMediaMetadata(srcPath, exportConfig, null);
                width = exportConfig.getVideoWidth();
                height = exportConfig.getVideoHeight();
            }
            // A negative time grabs the frame at 100 ms. Otherwise 2.5 s gives 2500.
            int timeMs = time < 0.0f ? 100 : (int) (time * 1000.0f);
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            if (!EnhanceVideoEditor.takeSnapshotFile(srcPath, bitmap, timeMs, false)) {
                return false;
            }
            // The flag is true only for an exact lowercase ".png" extension.
            try {
                // getExtension 返回的扩展名带 "."
                BitmapUtils.saveBitmapToFile(bitmap, ".png".equals(getExtension(outPath)), 80, outPath);
                return true;
            } catch (IOException e) {
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
}
