/*
 * Walks the mask captions, captions and labels of a CaptionSeo, in that order, and hands each one
 * to a VisualListener as either a replacement or a removal. Null sublists are skipped.
 */
package app.caption;

import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionSeo;

/** 将 CaptionSeo 下所有掩码/字幕/标签视觉元素派发给 {@link VisualListener}。 */
public abstract class CaptionVisualDispatch {

    /**
     * Each element is passed as the old visual, with the same target and flags for all of them.
     * MGroupVisitor, for example, adds each element to its group and does not read the target.
     */
    public static void dispatchVisuals(
            VisualListener listener,
            CaptionSeo seo,
            VisualM target,
            boolean useForRender,
            boolean defaultFlag) {
        if (seo.getMaskCaption() != null) {
            for (VisualM visualM : seo.getMaskCaption()) {
                listener.replaceVisual(visualM, target, useForRender, defaultFlag);
            }
        }
        if (seo.getCaptionList() != null) {
            for (VisualM visualM : seo.getCaptionList()) {
                listener.replaceVisual(visualM, target, useForRender, defaultFlag);
            }
        }
        if (seo.getLabelObjectList() != null) {
            for (SEO labelSeo : seo.getLabelObjectList()) {
                listener.replaceVisual(labelSeo, target, useForRender, defaultFlag);
            }
        }
    }

    /**
     * Removes every element through the listener. Only labels receive enabled; mask captions and
     * captions always receive false. With MGroupVisitor, the group keeps the flag from the last
     * removal.
     */
    public static void dispatchVisibility(
            VisualListener listener, CaptionSeo seo, boolean enabled) {
        if (seo.getMaskCaption() != null) {
            for (VisualM visualM : seo.getMaskCaption()) {
                listener.removeVisual(visualM, false);
            }
        }
        if (seo.getCaptionList() != null) {
            for (VisualM visualM : seo.getCaptionList()) {
                listener.removeVisual(visualM, false);
            }
        }
        if (seo.getLabelObjectList() != null) {
            for (SEO labelSeo : seo.getLabelObjectList()) {
                listener.removeVisual(labelSeo, enabled);
            }
        }
    }
}
