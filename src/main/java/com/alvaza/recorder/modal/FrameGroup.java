/*
 * Merges several frames into one MGroup layer. groupOf gathers each frame's internal VisualM,
 * builds the group and points each frame's parent at it. The group starts disabled, and
 * finishGroup locks the group layout on the preview thread.
 */
package com.alvaza.recorder.modal;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.recorder.RecorderPreviewUtil;

import java.util.ArrayList;
import java.util.List;

public class FrameGroup extends Frame {
    protected FrameGroup(VisualM visualM, RecorderPreviewUtil recorderPreviewUtil) {
        super(visualM, recorderPreviewUtil);
        // The disable is queued through runOnPreview, so a group built off the preview thread is
        // disabled when its handler runs the task.
        setEnabled(false);
    }

    public static FrameGroup groupOf(RecorderPreviewUtil recorderPreviewUtil, Frame... frameArr) {
        List<VisualM> arrayList = new ArrayList<>();
        for (Frame frame : frameArr) {
            arrayList.add(frame.getInternalFrame());
        }
        FrameGroup frameGroup = new FrameGroup(new MGroup(arrayList), recorderPreviewUtil);
        for (Frame frame : frameArr) {
            frame.setParent(frameGroup);
        }
        return frameGroup;
    }

    /**
     * lockLayout is called only when the internal frame is an MGroup, which holds for groups made
     * by groupOf.
     */
    public FrameGroup finishGroup() {
        runOnPreview(new Runnable() {
            @Override
            public void run() {
                VisualM visualM = FrameGroup.this.internalFrame;
                if (visualM instanceof MGroup) {
                    ((MGroup) visualM).lockLayout();
                }
            }
        });
        return this;
    }
}
