/*
 * Adds the visuals held by a CaptionSeo to an MGroup as children. Mask captions go first, then
 * captions, then labels, which fixes their child order.
 */
package app.caption;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.caption.CaptionSeo;

import java.util.List;

/** 将 CaptionSeo 中的字幕/标签加入 MGroup。 */
public class CaptionGroupBinder {

    /**
     * Labels are added without any time-range check.
     */
    private void addLabels(List<LabelObject> labels, MGroup mGroup) {
        if (labels == null) {
            return;
        }
        for (LabelObject label : labels) {
            mGroup.addChild(label);
        }
    }

    private void addCaptions(List<SEO> seos, MGroup mMember) {
        if (seos == null) {
            return;
        }
        for (SEO seo : seos) {
            // only segments with a non-empty time range are added
            if (seo.getTimelineStart() < seo.getTimelineEnd()) {
                mMember.addChild(seo);
            }
        }
    }

    /**
     * Does nothing if either argument is null, and null lists inside the CaptionSeo are skipped.
     */
    public void bind(MGroup mGroup, CaptionSeo seo) {
        if (mGroup == null || seo == null) {
            return;
        }
        addCaptions(seo.getMaskCaption(), mGroup);
        addCaptions(seo.getCaptionList(), mGroup);
        addLabels(seo.getLabelObjectList(), mGroup);
    }
}
