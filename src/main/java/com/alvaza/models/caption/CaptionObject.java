/*
 * Groups several image captions into one caption whose time span covers all of its parts. Callers
 * fill the parts list directly. The span is worked out from the parts on every call, so it follows
 * later edits. The bound value maps keys to SEO lists, and the first non-empty list found in that
 * map gives the insertion anchor.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.internal.CaptionBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A caption made of several image captions, shown together. It is drawn with one SEO list per
 * part, keyed by CaptionBinder.keyOf.
 */
public class CaptionObject extends CaptionBase<HashMap<String, List<SEO>>> {
    private final List<CaptionLiteObject> list = new ArrayList<>();

    /**
     * The parts of the caption; callers add to this list.
     */
    public List<CaptionLiteObject> getList() {
        return list;
    }

    /**
     * Each part is copied; the binding is not carried over.
     */
    public CaptionObject copy() {
        CaptionObject copy = new CaptionObject();
        for (CaptionLiteObject part : list) {
            copy.list.add(part.copy());
        }
        return copy;
    }

    /**
     * The earliest start of the parts, or 0 without parts.
     */
    public float getTimelineStart() {
        // Starting at MAX_VALUE lets any part lower the value; the empty case is handled at the
        // return.
        float start = Float.MAX_VALUE;
        for (CaptionLiteObject part : list) {
            start = Math.min(start, part.getTimelineStart());
        }
        return list.isEmpty() ? 0 : start;
    }

    /**
     * The latest end of the parts, or 0 without parts.
     */
    public float getTimelineEnd() {
        // Because this starts at 0, parts that end before 0 give an end of 0.
        float end = 0;
        for (CaptionLiteObject part : list) {
            end = Math.max(end, part.getTimelineEnd());
        }
        return end;
    }

    /**
     * This caption has no on-screen edit mode of its own, so there is nothing to leave.
     */
    public void quitEditCaptionMode(boolean save, boolean refresh) {
    }

    @Override
    public VisualM getInsertAtImp() {
        HashMap<String, List<SEO>> map = getBindInternalObject();
        if (map != null) {
            // HashMap iteration order is not defined, so when several lists are non-empty, which
            // one answers may vary.
            for (List<SEO> seos : map.values()) {
                if (!seos.isEmpty()) {
                    return seos.get(0);
                }
            }
        }
        return null;
    }
}
