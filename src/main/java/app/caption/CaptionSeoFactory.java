/*
 * Builds the CaptionSeo for an extended caption and later reapplies caption state to the SEOs it
 * built. create makes one SEO list per lite caption, binds each list on its lite, and gathers the
 * lists into the CaptionSeo. refreshBindings finds those same lists through getBindInternalObject,
 * updates them in place and hands them to the builder. So refreshBindings only touches lites that
 * already have a bound list.
 */
package app.caption;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionSeo;

import java.util.ArrayList;
import java.util.List;

import app.media3.CaptionSequenceBuilder;
import app.media3.CaptionUtils;

/** 从 {@link CaptionExtObject} 构造 {@link CaptionSeo}，或刷新已绑定的 SEO 列表。 */
public abstract class CaptionSeoFactory {

    public static CaptionSeo create(
            CaptionExtObject captionExtObject,
            BaseVirtual.Size size,
            boolean useParentSize,
            boolean withMaskLayer) {
        CaptionSeo seo = new CaptionSeo(captionExtObject.getId());
        // Parent size is set before any SEO list is built from this object's lites.
        captionExtObject.setParentSize(size.width, size.height, useParentSize);

        CaptionLiteObject maskLite = captionExtObject.getMaskLiteObject(withMaskLayer);
        // With no mask lite, the mask caption of the CaptionSeo stays unset.
        if (maskLite != null) {
            List<SEO> maskSeoList = CaptionUtils.createSeoList(maskLite, size);
            maskLite.bindInternalObject(maskSeoList);
            seo.setMaskCaption(maskSeoList);
        }

        List<CaptionLiteObject> captionLiteList = captionExtObject.getCaptionLiteList(withMaskLayer);
        List<SEO> allTextSeoList = new ArrayList<>();
        for (CaptionLiteObject lite : captionLiteList) {
            List<SEO> textSeoList = CaptionUtils.createSeoList(lite, size);
            lite.bindInternalObject(textSeoList);
            // Lists are concatenated in lite order: the SEOs of the first lite come first, then
            // those of the second, and so on.
            allTextSeoList.addAll(textSeoList);
        }
        seo.setCaptionList(allTextSeoList);

        ArrayList<LabelObject> labelList = captionExtObject.getLabelObjectList(withMaskLayer);
        // A null or empty label list leaves the labels unset rather than storing an empty list.
        if (labelList != null && !labelList.isEmpty()) {
            seo.setLabelObjectList(labelList);
        }
        return seo;
    }

    /**
     * fromGroup is true only when the listener is an MGroupVisitor. It is passed to the builder
     * and also becomes each label's flag. When refresh is false, key frames are cleared before
     * each SEO is reapplied; when it is true, they are kept.
     */
    public static void refreshBindings(
            VisualListener listener,
            CaptionExtObject captionExtObject,
            BaseVirtual.Size size,
            CaptionSequenceBuilder builder,
            boolean refresh) {
        boolean fromGroup = listener instanceof MGroupVisitor;

        CaptionLiteObject maskLite = captionExtObject.getMaskLiteObject(false);
        if (maskLite != null) {
            List<SEO> seoList = maskLite.getBindInternalObject();
            // A mask lite with no bound list is skipped entirely, including the builder update.
            if (seoList != null) {
                for (SEO seo : seoList) {
                    if (!refresh) {
                        seo.setKeyFrames((List) null);
                    }
                    CaptionUtils.applyToSeo(seo, maskLite, size);
                }
                builder.updateSeoList(maskLite, seoList, fromGroup);
            }
        }

        ArrayList<CaptionLiteObject> captionLiteList = captionExtObject.getCaptionLiteList(false);
        if (captionLiteList != null && captionLiteList.size() > 0) {
            for (CaptionLiteObject lite : captionLiteList) {
                // Lites never bound by create return null here and are skipped.
                List<SEO> seoList = lite.getBindInternalObject();
                if (seoList != null) {
                    for (SEO seo : seoList) {
                        if (!refresh) {
                            seo.setKeyFrames((List) null);
                        }
                        CaptionUtils.applyToSeo(seo, lite, size);
                    }
                    builder.updateSeoList(lite, seoList, fromGroup);
                }
            }
        }

        ArrayList<LabelObject> labelList = captionExtObject.getLabelObjectList(false);
        if (labelList != null && labelList.size() > 0) {
            for (LabelObject label : labelList) {
                label.setFlagEnabled(fromGroup);
            }
        }
        // The listener is refreshed once, after all SEOs and labels have been updated.
        listener.refresh();
    }
}
