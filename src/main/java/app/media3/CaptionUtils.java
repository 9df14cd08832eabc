package app.media3;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.Quad2;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.FrameInfo;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns image captions into the SEOs the editor draws, and keeps bound SEOs in step with their
 * caption. Rects of a caption are fractions of the frame; size is the frame in pixels.
 */
public abstract class CaptionUtils {

    /**
     * For example, (0.25, 0, 0.75, 1) in 400 x 200 gives (100, 0, 300, 200).
     */
    public static RectF convertRect(RectF rect, BaseVirtual.Size size) {
        return MaskAnimationUtils.scaleRect(rect, size);
    }

    public static void setAlpha(SEO seo, float alpha) {
        MediaUtils.applyAlphaToImage(alpha, false, seo);
    }

    /**
     * An SEO with the caption's picture, or its pictures over time, at the picture's size. Nothing
     * else of the caption is applied yet.
     */
    public static SEO createSeoFromCaption(CaptionLiteObject lite) {
        SEO seo = lite.getBytes() != null
                ? new SEO(lite.getBytes(), lite.getWidth(), lite.getHeight())
                : new SEO(lite.getPath(), lite.getWidth(), lite.getHeight());
        List<FrameInfo> frames = lite.getFrames();
        // The first picture is the caption's own path; each later one is shown from its time.
        for (int i = 1; i < frames.size(); i++) {
            seo.loadMediaPath(frames.get(i).time, frames.get(i).path);
        }
        if (!lite.getNinePatchRect().isEmpty()) {
            seo.setBorderArea(lite.getNinePatchRect(), (int) lite.getNinePatchWidth(), (int) lite.getNinePatchHeight());
        }
        return seo;
    }

    public static void applyFlipType(FlipType flipType, SEO seo) {
        seo.setMirrored(flipType == FlipType.FLIP_TYPE_HORIZONTAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
        seo.setFlipped(flipType == FlipType.FLIP_TYPE_VERTICAL || flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
    }

    /**
     * Flips the SEO and gives it the filters and the caption's animations over durationMs.
     */
    public static void applyFlip(FlipType flipType, List<VisualFilterConfig> filters, SEO seo,
                                 CaptionLiteObject lite, int durationMs) {
        applyFlipType(flipType, seo);
        applyEffects(seo, filters, lite, durationMs);
    }

    /**
     * Gives the SEO the caption's filters and its in, out and loop animations over durationMs.
     */
    public static void applyCaptionEffects(CaptionLiteObject lite, int durationMs, SEO seo) {
        applyEffects(seo, lite.getFilterList(), lite, durationMs);
    }

    private static void applyEffects(SEO seo, List<VisualFilterConfig> filters, CaptionLiteObject lite, int durationMs) {
        List params = new ArrayList();
        if (filters != null) {
            for (VisualFilterConfig config : filters) {
                params.add(config.build());
            }
        }
        MaskAnimationUtils.collectAnimations(params, lite, durationMs, true);
        seo.setFilters(params);
    }

    /**
     * Places an SEO as the caption says: its rect (or its four corners, when set), angle, alpha,
     * flip and keyframes.
     */
    public static void applyToSeo(SEO seo, CaptionLiteObject lite, BaseVirtual.Size size) {
        RectF rect = convertRect(lite.getShowRectF(), size);
        seo.setCropRectsF(rect, rect);
        PointF[] points = lite.getShowPointFs();
        if (points != null) {
            seo.setQuad(new Quad2(points[0], points[1], points[2], points[3]), size.width, size.height);
        }
        seo.setAngle(lite.getAngle());
        setAlpha(seo, lite.getAlpha());
        applyFlipType(lite.getFlipType(), seo);
        if (lite.isAnimTypeByAnimationList()) {
            List<VisualM.KeyFrame> keyFrames = new ArrayList<>();
            for (AnimationObject object : lite.getAnimationList()) {
                keyFrames.add(new VisualM.KeyFrame(MiscUtils.s2ms(object.getAtTime()),
                        convertRect(object.getRectPosition(), size), 0));
            }
            seo.setKeyFrames(keyFrames);
        }
    }

    /**
     * One SEO showing the whole caption on its timeline range, with its fades.
     */
    public static SEO createSeo(CaptionLiteObject lite, BaseVirtual.Size size) {
        SEO seo = createSeoFromCaption(lite);
        int start = MiscUtils.s2ms(lite.getTimelineStart());
        int end = MiscUtils.s2ms(lite.getTimelineEnd());
        seo.setTimeline(start, end);
        seo.setFadeRange(MiscUtils.s2ms(lite.getFadeInTime()), MiscUtils.s2ms(lite.getFadeOutTime()));
        applyToSeo(seo, lite, size);
        applyCaptionEffects(lite, end - start, seo);
        return seo;
    }

    /**
     * A caption moved by keyframes is one SEO; any other is cut into its in, centre and out
     * segments by CaptionSequenceBuilder.
     */
    public static List<SEO> createSeoList(CaptionLiteObject lite, BaseVirtual.Size size) {
        if (lite.isAnimTypeByAnimationList()) {
            List<SEO> list = new ArrayList<>();
            list.add(createSeo(lite, size));
            return list;
        }
        CaptionSequenceBuilder builder = new CaptionSequenceBuilder();
        builder.setCanvasSize(size);
        return builder.buildSeoList(lite);
    }
}
