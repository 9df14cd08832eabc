package media;

import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;

import java.util.List;

/**
 * The layer side of the picture-in-picture objects: levels, insert points and the objects added,
 * changed and removed while the video is shown.
 */
public interface PipLayerEditor extends PipManager {
    /**
     * The live list of objects, lowest first.
     */
    List<Pip> getPipList();

    /**
     * The level (place in the list) of an object, -1 when it is not listed.
     */
    int getLevel(Pip pip);

    int getLevel(DewatermarkObject object);

    int indexOfPip(MediaObject media);

    /**
     * The layer of the object at the given level, or null past the top.
     */
    VisualM getPipAt(int level);

    /**
     * The same as {@link #getPipAt(int)}.
     */
    VisualM getInsertAt(int level);

    VisualM getFirstInsertAt();

    VisualM getLastInsertAt();

    /**
     * Lists the object on top.
     *
     * @return false when it is listed already
     */
    boolean addObject(Doodle doodle);

    boolean addObject(DewatermarkObject object);

    void addPipMedia(MediaObject media);

    boolean insertObject(DewatermarkObject object, VisualM anchor, int level, boolean fromRange,
                         int flags, boolean notify);

    void updateDewatermark(DewatermarkObject object, VisualM anchor, boolean notify);

    void updatePipMedia(MediaObject media, VisualM anchor, boolean fromRange, int flags,
                        boolean notify);

    boolean removeObject(DewatermarkObject object, boolean notify);

    /**
     * Unlists the media; {@code removeOthers} also drops the layers bound to it.
     */
    void deletePipMedia(MediaObject media, boolean removeOthers);

    void clear();
}
