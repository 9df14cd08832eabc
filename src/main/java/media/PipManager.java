package media;

import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.MediaObject;
import com.alvaza.models.PEImageObject;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;

import java.util.List;

/**
 * The ordered objects laid over the video in picture-in-picture mode, lowest first. An anchor is
 * the layer an object is put in front of; null puts it on top.
 */
public interface PipManager {
    /**
     * The live list, lowest first.
     */
    List<Pip> getPips();

    int indexOf(Pip pip);

    /**
     * The layer of the object at the given place, or null past the end.
     */
    VisualM getAnchorAt(int index);

    /**
     * The layer of the given object, or null while it is not built.
     */
    VisualM getAnchor(Pip pip);

    /**
     * Puts the object in the list at the given place (at the end for a negative one).
     *
     * @return false when it is listed already
     */
    boolean addPip(Pip pip, VisualM anchor, int index, boolean fromRange, int flags,
                   boolean enterAnim);

    boolean addMedia(MediaObject media, VisualM anchor, boolean fromRange, int flags,
                     boolean notify);

    boolean addPicture(PEImageObject picture, VisualM anchor, boolean fromRange, int flags,
                       boolean notify);

    boolean addEffectInfo(EffectInfo effect, VisualM anchor, boolean notify);

    boolean addEffectMultiple(EffectMultiple effect, VisualM anchor, boolean notify);

    boolean addParticle(Particle particle, VisualM anchor, boolean notify);

    boolean addDoodle(Doodle doodle, VisualM anchor, boolean notify);

    void removePip(Pip pip);

    /**
     * Hides or shows a listed object; a hidden object stays listed.
     */
    void hidePip(Pip pip, boolean hidden);

    /**
     * Moves a listed object's layer in front of the anchor.
     */
    boolean movePip(Pip pip, VisualM anchor, boolean fromRange, boolean enterAnim);
}
