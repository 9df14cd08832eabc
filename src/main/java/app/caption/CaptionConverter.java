package app.caption;

import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.new_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.media3.CaptionSequenceBuilder;
import app.media3.CaptionUtils;

/** 转换 new_ caption(CaptionLiteObject/CaptionObject/CaptionExtObject) → SEO 列表、SEO 映射或 CaptionSeo。 */
public abstract class CaptionConverter {

    /**
     * The result type follows the input type. CaptionLiteObject gives a List of SEO. CaptionObject
     * gives a HashMap keyed by CaptionBinder.keyOf. CaptionExtObject gives a CaptionSeo. Any other
     * input gives null. Each result is also bound back onto its source object.
     */
    public static Object convert(
            new_ object,
            BaseVirtual.Size size,
            CaptionSequenceBuilder builder,
            boolean useParentSize,
            boolean withMaskLayer) {
        if (object instanceof CaptionLiteObject) {
            CaptionLiteObject captionLiteObject = (CaptionLiteObject) object;
            List<SEO> seoList = CaptionUtils.createSeoList(captionLiteObject, size);
            captionLiteObject.bindInternalObject(seoList);
            return seoList;
        } else if (object instanceof CaptionObject) {
            CaptionObject co = (CaptionObject) object;
            HashMap<String, List<SEO>> map = new HashMap<>();
            List<CaptionLiteObject> list = co.getList();
            for (CaptionLiteObject lite : list) {
                List<SEO> seoList;
                // Items animated by an animation list are segmented by CaptionUtils. All others go
                // through the builder.
                if (lite.isAnimTypeByAnimationList()) {
                    seoList = CaptionUtils.createSeoList(lite, size);
                } else {
                    seoList = builder.buildSeoList(lite);
                }
                // If two items share a key, the later one replaces the earlier list.
                map.put(CaptionBinder.keyOf(lite), seoList);
            }
            co.bindInternalObject(map);
            return map;
        } else if (object instanceof CaptionExtObject) {
            CaptionExtObject captionExtObject = (CaptionExtObject) object;
            CaptionSeo seo =
                    CaptionSeoFactory.create(
                            captionExtObject, size, useParentSize, withMaskLayer);
            // Generated SEOs are added to a scene group only when a scene is applied.
            if (captionExtObject.getApplyScene() != null) {
                MGroup mGroup =
                        captionExtObject.getApplyScene().getExtScene().getMGroup();
                new CaptionGroupBinder().bind(mGroup, seo);
            }
            captionExtObject.bindInternalObject(seo);
            return seo;
        }
        return null;
    }

    /**
     * All lite objects with a non-empty filter list go into one group. That group uses the first
     * filter of the last such object. Empty input, or input with no filters, returns an empty
     * list.
     */
    public static List<BlendVisualM> buildBlendVisuals(List<CaptionLiteObject> captionLiteObjects, BaseVirtual.Size size) {
        List<BlendVisualM> blendVisualMS = new ArrayList<>();
        if (captionLiteObjects.size() > 0) {
            MGroup mGroup = new MGroup().s(false);
            VisualFilterConfig visualFilterConfig = null;
            for (CaptionLiteObject liteObject : captionLiteObjects) {
                if (liteObject.getFilterList() != null && liteObject.getFilterList().size() > 0) {
                    visualFilterConfig = (VisualFilterConfig) liteObject.getFilterList().get(0);
                    mGroup.a(CaptionUtils.createSeo(liteObject, size));
                }
            }
            // At most one BlendVisualM is ever returned.
            if (visualFilterConfig != null && mGroup.d0() > 0) {
                BlendVisualM blendVisualM = new BlendVisualM(4, mGroup);
                blendVisualM.c(visualFilterConfig.getId(), visualFilterConfig.build());
                blendVisualMS.add(blendVisualM);
            }
        }
        return blendVisualMS;
    }

    /**
     * Flattens every conversion result into one list, always with withMaskLayer true. Entries from
     * a HashMap come out in no defined order.
     */
    public static List convertList(
            List<new_> captionObjectArray,
            BaseVirtual.Size size,
            CaptionSequenceBuilder builder,
            boolean useParentSize) {
        List result = new ArrayList();
        builder.setCanvasSize(size);
        for (new_ object : captionObjectArray) {
            Object seoList = convert(object, size, builder, useParentSize, true);
            if (seoList instanceof List) {
                result.addAll((List<SEO>) seoList);
            } else if (seoList instanceof HashMap) {
                Set entrySet = ((HashMap<String, List<SEO>>) seoList).entrySet();
                for (Object o : entrySet) {
                    Map.Entry entry = (Map.Entry) o;
                    List<SEO> value = (List<SEO>) entry.getValue();
                    result.addAll(value);
                }
            } else if (seoList instanceof CaptionSeo) {
                result.add((CaptionSeo) seoList);
            } else {
                // Null results from unsupported input types are logged and skipped.
                Log.e("SEOUtil", "applySubtitleObject: " + seoList);
            }
        }
        return result;
    }
}
