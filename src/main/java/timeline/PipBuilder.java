/*
 * Adds, rebuilds, moves, hides and removes picture-in-picture items through a PipManager. Every
 * operation except removal needs a view set by setView first; calls made before that return false
 * or do nothing. Each item's position is kept both as its index in the manager's pip list and as a
 * VisualM anchor. When no anchor can be found, the item goes to insert point 4 of the base
 * virtual.
 */
package timeline;

import com.alvaza.BaseVirtual;
import com.alvaza.BaseVirtualView;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.Log;

import media.PipManager;

public class PipBuilder {
    private PipManager editor;
    private com.alvaza.BaseVirtual baseVirtual;
    private com.alvaza.BaseVirtualView view;

    public PipBuilder(PipManager editor, BaseVirtual baseVirtual) {
        this.editor = editor;
        this.baseVirtual = baseVirtual;
    }

    public void setView(BaseVirtualView view) {
        this.view = view;
    }


    public void removePip(Pip pip) {
        editor.removePip(pip);
    }

    public void hidePip(Pip pip, boolean hidden) {
        if (pip != null && view != null) {
            editor.hidePip(pip, hidden);
        }
    }

    public boolean addPip(Pip pip, Pip other, boolean enterAnim) {
        if (pip != null && view != null) {
            // A pip that is already in the list is rejected with a warning instead of being added
            // twice.
            if (editor.getPips().contains(pip)) {
                Log.w("PipBuilder", "addPip: repeat " + pip);
                return false;
            } else {
                int insertPos = -1;
                VisualM anchor = null;
                // With a reference pip, the new one takes that pip's index and insertion anchor;
                // otherwise the index stays -1.
                if (other != null) {
                    insertPos = editor.indexOf(other);
                    anchor = other.getInsertAtImp();
                }
                if (anchor == null) {
                    anchor = baseVirtual.getInsertAt(4);
                }
                editor.addPip(pip, anchor, insertPos, false, 0, enterAnim);
                return true;
            }
        }
        return false;
    }

    public void updatePip(Pip pip) {
        refreshPip(pip, true);
    }

    public void refreshPip(Pip pip, boolean notify) {
        // A refresh needs pip mode on, a pip and a view; otherwise it only logs the current state.
        if ((!baseVirtual.isEnablePipMode()) || pip == null || view == null) {
            Log.e("PipBuilder", "updatePip: " + baseVirtual.isEnablePipMode() + " pip:" + pip + " view:" + view);
            return;
        }

        // Only these pip kinds can be rebuilt. The check runs before removal, so any other kind is
        // left in place untouched.
        if (!(pip instanceof EffectInfo) && !(pip instanceof EffectMultiple) && !(pip instanceof Particle) && !(pip instanceof Doodle) && !(pip instanceof PEImageObject) && !(pip instanceof MediaObject) && !(pip instanceof CaptionLiteObject)) {
            Log.w("PipBuilder", "updatePip:  Not supported ");
            return;
        }
        int pipInsertIndex = -1;
        if (baseVirtual.isEnablePipMode()) {
            // The old index is read before removal so that the pip can return to the same
            // position.
            pipInsertIndex = editor.indexOf(pip);
        }
        editor.removePip(pip);
        if (pipInsertIndex >= 0) {
            VisualM anchor = editor.getAnchorAt(pipInsertIndex + 1);
            if (anchor == null) {
                anchor = baseVirtual.getInsertAt(4);
            }
            // The types are checked in this order and the first match wins, so a pip that is more
            // than one of these types takes the earlier branch.
            if (pip instanceof PEImageObject) {
                editor.addPicture((PEImageObject) pip, anchor, false, 0, notify);
            } else if (pip instanceof MediaObject) {
                editor.addMedia((MediaObject) pip, anchor, false, 0, notify);
            } else if (pip instanceof EffectMultiple) {
                editor.addEffectMultiple((EffectMultiple) pip, anchor, notify);
            } else if (pip instanceof EffectInfo) {
                editor.addEffectInfo((EffectInfo) pip, anchor, notify);
            } else if (pip instanceof Particle) {
                editor.addParticle((Particle) pip, anchor, notify);
            } else if (pip instanceof Doodle) {
                editor.addDoodle((Doodle) pip, anchor, notify);
            } else if (pip instanceof CaptionLiteObject) {
                editor.addCaption((CaptionLiteObject) pip, anchor, notify);
            }
        } else {
            // A pip that was not in the list is added back with no anchor and no index.
            editor.addPip(pip, null, -1, false, 0, notify);
        }
    }


    public synchronized boolean movePip(Pip pip, Pip pip1, boolean enterAnim) {
        if (pip == null || view == null) {
            return false;
        }
        if (pip == pip1) {
            return false;
        }
        // A pip that is not yet managed is added instead, with the enter animation forced on.
        int currentInsertIndex = editor.indexOf(pip);
        if (currentInsertIndex < 0) {
            LogUtil.i("PipBuilder", "updatePIPInsertAt: " + currentInsertIndex + " " + pip);
            return addPip(pip, pip1, true);
        }
        // The pip is removed from the list before the target index is read, so that index comes
        // from the list without it. Example: moving C before A in [A, B, C] removes C to give [A,
        // B], finds A at 0 and inserts C there, giving [C, A, B].
        editor.getPips().remove(pip);
        int newInsertIndex = -1;
        VisualM anchor = null;
        if (pip1 != null) {
            newInsertIndex = editor.indexOf(pip1);
            anchor = editor.getAnchor(pip1);
        } else {
            anchor = baseVirtual.getInsertAt(4);
        }
        boolean rst = editor.movePip(pip, anchor, false, enterAnim);
        // If the target pip is absent or none was given, the moved pip goes to the end of the list
        // returned by getPips. The result of the manager's move is returned either way.
        if (newInsertIndex >= 0) {
            editor.getPips().add(newInsertIndex, pip);
        } else {
            editor.getPips().add(pip);
        }
        return rst;
    }
}
