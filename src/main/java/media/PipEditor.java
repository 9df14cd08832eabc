package media;

import android.content.Context;

import com.alvaza.BaseVirtual;
import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.caption.CaptionConverter;
import app.caption.VisualListener;
import app.media3.CaptionSequenceBuilder;

/**
 * The picture-in-picture objects of a video in their order, lowest first, with the ones hidden
 * for now. Each object's layers are made when the video is built; until then it has no layer and
 * serves as no anchor.
 */
public class PipEditor implements PipLayerEditor {
    private final ext.PipEditor host;
    private final List<Pip> pips = new ArrayList<>();
    private final Set<Pip> hidden = new HashSet<>();

    public PipEditor(ext.PipEditor host) {
        this.host = host;
    }

    @Override
    public List<Pip> getPips() {
        return pips;
    }

    /**
     * The listed objects that are not hidden, lowest first, in a new list.
     */
    @Override
    public List<Pip> getPipList() {
        List<Pip> list = new ArrayList<>();
        for (Pip pip : pips) {
            if (!hidden.contains(pip)) {
                list.add(pip);
            }
        }
        return list;
    }

    @Override
    public int indexOf(Pip pip) {
        return pips.indexOf(pip);
    }

    @Override
    public int getLevel(Pip pip) {
        return pips.indexOf(pip);
    }

    @Override
    public int getLevel(DewatermarkObject object) {
        return pips.indexOf(object);
    }

    @Override
    public int indexOfPip(MediaObject media) {
        return pips.indexOf(media);
    }

    @Override
    public VisualM getAnchorAt(int index) {
        return index >= 0 && index < pips.size() ? pips.get(index).getInsertAtImp() : null;
    }

    @Override
    public VisualM getAnchor(Pip pip) {
        return pip.getInsertAtImp();
    }

    @Override
    public VisualM getPipAt(int level) {
        return getAnchorAt(level);
    }

    @Override
    public VisualM getInsertAt(int level) {
        return getAnchorAt(level);
    }

    /**
     * The layer of the lowest built object.
     */
    @Override
    public VisualM getFirstInsertAt() {
        for (Pip pip : pips) {
            if (pip.getInsertAtImp() != null) {
                return pip.getInsertAtImp();
            }
        }
        return null;
    }

    /**
     * The layer of the highest built object.
     */
    @Override
    public VisualM getLastInsertAt() {
        for (int i = pips.size() - 1; i >= 0; i--) {
            if (pips.get(i).getInsertAtImp() != null) {
                return pips.get(i).getInsertAtImp();
            }
        }
        return null;
    }

    @Override
    public boolean addPip(Pip pip, VisualM anchor, int index, boolean fromRange, int flags,
                          boolean enterAnim) {
        if (pips.contains(pip)) {
            return false;
        }
        hidden.remove(pip);
        if (index >= 0 && index <= pips.size()) {
            pips.add(index, pip);
        } else {
            pips.add(pip);
        }
        return true;
    }

    @Override
    public boolean addMedia(MediaObject media, VisualM anchor, boolean fromRange, int flags,
                            boolean notify) {
        return addPip(media, anchor, -1, fromRange, flags, notify);
    }

    @Override
    public boolean addPicture(PEImageObject picture, VisualM anchor, boolean fromRange, int flags,
                              boolean notify) {
        return addPip(picture, anchor, -1, fromRange, flags, notify);
    }

    @Override
    public boolean addEffectInfo(EffectInfo effect, VisualM anchor, boolean notify) {
        return addPip(effect, anchor, -1, false, 0, notify);
    }

    @Override
    public boolean addEffectMultiple(EffectMultiple effect, VisualM anchor, boolean notify) {
        return addPip(effect, anchor, -1, false, 0, notify);
    }

    @Override
    public boolean addParticle(Particle particle, VisualM anchor, boolean notify) {
        return addPip(particle, anchor, -1, false, 0, notify);
    }

    @Override
    public boolean addDoodle(Doodle doodle, VisualM anchor, boolean notify) {
        return addPip(doodle, anchor, -1, false, 0, notify);
    }

    @Override
    public boolean addCaption(CaptionLiteObject caption, VisualM anchor, boolean notify) {
        return addPip(caption, anchor, -1, false, 0, notify);
    }

    @Override
    public void updateCaptionLite(CaptionLiteObject caption, VisualM anchor, boolean notify) {
        addPip(caption, anchor, -1, false, 0, notify);
    }

    @Override
    public void updateCaptionExt(VisualListener listener, CaptionExtObject caption, VisualM anchor,
                                 boolean notify) {
        addPip(caption, anchor, -1, false, 0, notify);
    }

    @Override
    public void buildPips(Context context, BaseVirtual.Size size, boolean useParentSize,
                          CaptionSequenceBuilder captionBuilder, boolean withMaskLayer) {
        for (Pip pip : getPipList()) {
            if (pip instanceof CaptionLiteObject || pip instanceof CaptionObject
                    || pip instanceof CaptionExtObject) {
                CaptionConverter.convert(pip, size, captionBuilder, useParentSize, withMaskLayer);
            }
        }
    }

    @Override
    public boolean addObject(Doodle doodle) {
        return addPip(doodle, null, -1, false, 0, false);
    }

    @Override
    public boolean addObject(Pip object) {
        return addPip(object, null, -1, false, 0, false);
    }

    @Override
    public void addPipMedia(MediaObject media) {
        addPip(media, null, -1, false, 0, false);
    }

    @Override
    public boolean insertObject(Pip object, VisualM anchor, int level,
                                boolean fromRange, int flags, boolean notify) {
        return addPip(object, anchor, level, fromRange, flags, notify);
    }

    /**
     * An object already listed keeps its level; its layers follow the change when the video is
     * built again.
     */
    @Override
    public void updateDewatermark(DewatermarkObject object, VisualM anchor, boolean notify) {
        addPip(object, anchor, -1, false, 0, notify);
    }

    @Override
    public void updatePipMedia(MediaObject media, VisualM anchor, boolean fromRange, int flags,
                               boolean notify) {
        addPip(media, anchor, -1, fromRange, flags, notify);
    }

    /**
     * The layer moves with the list order the next time the video is built.
     *
     * @return whether the object is listed
     */
    @Override
    public boolean movePip(Pip pip, VisualM anchor, boolean fromRange, boolean enterAnim) {
        return pips.contains(pip);
    }

    @Override
    public void removePip(Pip pip) {
        pips.remove(pip);
        hidden.remove(pip);
    }

    @Override
    public boolean removeObject(Pip object, boolean notify) {
        hidden.remove(object);
        return pips.remove(object);
    }

    /**
     * Unlists the media; {@code removeOthers} also drops the layers bound to it.
     */
    @Override
    public void deletePipMedia(MediaObject media, boolean removeOthers) {
        removePip(media);
        if (removeOthers) {
            media.cleanBindImageObjectInternal();
        }
    }

    @Override
    public void hidePip(Pip pip, boolean hide) {
        if (!pips.contains(pip)) {
            return;
        }
        if (hide) {
            hidden.add(pip);
        } else {
            hidden.remove(pip);
        }
    }

    @Override
    public void clear() {
        pips.clear();
        hidden.clear();
    }
}
