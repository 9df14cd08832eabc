/*
 * Adapts VisualListener to an MGroup. A replacement adds the old visual to the group, a removal
 * takes it out, and each call sets the group's flag. A null group turns every call into a no-op.
 */
package app.caption;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;

public class MGroupVisitor implements VisualListener {
    private MGroup mGroup;

    public MGroupVisitor(MGroup mGroup) {
        this.mGroup = mGroup;
    }

    @Override
    public boolean replaceVisual(VisualM oldV, VisualM newV, boolean t, boolean refresh) {
        if (oldV != null && mGroup != null) {
            mGroup.addChild(oldV);
            mGroup.setFlagEnabled(refresh);
        }
        return false;
    }

    @Override
    public void refresh() {
        if (mGroup != null) {
            mGroup.setFlagEnabled(true);
        }
    }

    @Override
    public boolean removeVisual(VisualM visual, boolean refresh) {
        if (visual != null && mGroup != null) {
            mGroup.removeChild(visual);
            mGroup.setFlagEnabled(refresh);
        }
        return true;
    }
}
