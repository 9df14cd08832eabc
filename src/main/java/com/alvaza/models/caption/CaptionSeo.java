/*
 * Groups the native objects built for one caption id into three lists: two of SEO and one of
 * LabelObject. getInsertAt and getAfterInsertAt pick the first and the last element across these
 * lists, checking them in opposite order. recycle releases every element and drops all three
 * lists.
 */
package com.alvaza.models.caption;

import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

public class CaptionSeo {
    private final String captionId;
    /**
     * The setters store lists by reference, and each list may be null until it is set or after
     * recycle.
     */
    private List captionList;
    private ArrayList labelObjectList;
    private List maskCaption;

    public CaptionSeo(String captionId) {
        this.captionId = captionId;
    }

    /**
     * Checks labelObjectList, then captionList, then maskCaption, and returns the last element of
     * the first non-empty one, or null if all are empty or unset. Elements are cast to VisualM, so
     * each list must hold VisualM instances.
     */
    public VisualM getAfterInsertAt() {
        if (labelObjectList != null && labelObjectList.size() > 0) {
            return (VisualM) labelObjectList.get(labelObjectList.size() - 1);
        }
        if (captionList != null && captionList.size() > 0) {
            return (VisualM) captionList.get(captionList.size() - 1);
        }
        if (maskCaption != null && maskCaption.size() > 0) {
            return (VisualM) maskCaption.get(maskCaption.size() - 1);
        }
        return null;
    }

    public List<SEO> getCaptionList() {
        return captionList;
    }

    public String getId() {
        return captionId;
    }

    /**
     * Checks the lists in the opposite order to getAfterInsertAt (maskCaption, captionList, then
     * labelObjectList) and returns the first element, or null.
     */
    public VisualM getInsertAt() {
        if (maskCaption != null && maskCaption.size() > 0) {
            return (VisualM) maskCaption.get(0);
        }
        if (captionList != null && captionList.size() > 0) {
            return (VisualM) captionList.get(0);
        }
        if (labelObjectList != null && labelObjectList.size() > 0) {
            return (VisualM) labelObjectList.get(0);
        }
        return null;
    }

    public ArrayList<LabelObject> getLabelObjectList() {
        return labelObjectList;
    }

    public List<SEO> getMaskCaption() {
        return maskCaption;
    }

    /**
     * Releases every element and then nulls all three lists, so the getters return null afterwards
     * and a second call does nothing.
     */
    public void recycle() {
        if (captionList != null) {
            for (SEO seo : (List<SEO>) captionList) {
                seo.release();
            }
        }
        if (labelObjectList != null) {
            for (LabelObject label : (ArrayList<LabelObject>) labelObjectList) {
                label.release();
            }
        }
        if (maskCaption != null) {
            for (SEO seo : (List<SEO>) maskCaption) {
                seo.release();
            }
        }
        captionList = null;
        labelObjectList = null;
        maskCaption = null;
    }

    public void setCaptionList(List<SEO> captionList) {
        this.captionList = captionList;
    }

    public void setLabelObjectList(ArrayList<LabelObject> labelObjectList) {
        this.labelObjectList = labelObjectList;
    }

    public void setMaskCaption(List<SEO> maskCaption) {
        this.maskCaption = maskCaption;
    }

    @Override
    public String toString() {
        return "CaptionSeo{" + "mId='" + captionId + '\'' + ", captionList=" + captionList + ", \nlabelObjectList=" + labelObjectList + ", \nmaskCaption=" + maskCaption + '}';
    }
}
