package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;

/**
 * An AE template drawn over a preview, with the group of layers that media placed into the
 * template's slots join.
 */
public abstract class MediaNode extends FramedDrawTimeline implements Renderable {
    /**
     * The template this node draws.
     */
    public AEFragmentInfo info;
    protected MGroup group;

    protected MediaNode(AEFragmentInfo info) {
        this.info = info;
    }

    public void setGroup(MGroup group) {
        this.group = group;
    }
}
