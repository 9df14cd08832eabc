/*
 * Receives replacement, removal and refresh calls for the visual elements of a CaptionSeo.
 */
package app.caption;

import com.alvaza.internal.editor.modal.VisualM;

/** 接收 CaptionSeo 视觉元素的替换/移除。 */
public interface VisualListener {
    boolean replaceVisual(VisualM oldV, VisualM newV, boolean isBinder, boolean useOriginFlag);

    boolean removeVisual(VisualM visualM, boolean useFlag);

    void refresh();
}
