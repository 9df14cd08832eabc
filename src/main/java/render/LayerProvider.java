package render;

import com.alvaza.internal.editor.modal.VisualM;

/**
 * Gives the layer that objects of a kind are inserted in front of.
 */
public interface LayerProvider {
    /**
     * @param layerType the kind of object: 4 picture in picture, 5 captions, 7 dewatermarks ...
     * @return the first layer above that kind, or null to insert on top
     */
    VisualM getInsertAt(int layerType);
}
