/*
 * Holds the camera filter state: optional skin beauty, face adjustment, extra face adjustment,
 * lookup filter and tone list. It also holds mVisualFilterConfigs, the ordered list that
 * FilteredFrame edits and passes to the renderer. The fields are package-private, so FilteredFrame
 * changes them in place. copy2 builds a deep copy of the parts, and toList gathers them in a fixed
 * order.
 */
package com.alvaza.recorder.modal;

import com.alvaza.models.VisualFilterConfig;

import java.util.ArrayList;
import java.util.List;

public class FilterParam {
    VisualFilterConfig.FaceAdjustment mFaceAdjustment;
    VisualFilterConfig.FaceAdjustmentExtra mFaceAdjustmentExtra;
    VisualFilterConfig mLookUpFilterConfig;
    VisualFilterConfig.SkinBeauty mSkinBeauty;
    /**
     * Stays null until setToneList or the five-argument constructor assigns it.
     */
    List mToneList;
    /**
     * Ordered chain sent to the renderer; face adjustments are inserted at its front, while lookup
     * and tone configs are appended.
     */
    List mVisualFilterConfigs = new ArrayList();

    public FilterParam() {
    }

    public void clearFaceAdjustments() {
        this.mFaceAdjustment = null;
        this.mFaceAdjustmentExtra = null;
    }

    /**
     * mToneList must be non-null here, because its size is read without a check. An invalid skin
     * beauty is dropped from the copy. The copy starts with an empty mVisualFilterConfigs list,
     * not a copy of this one.
     */
    public FilterParam copy2() {
        ArrayList arrayList = new ArrayList();
        int size = this.mToneList.size();
        for (int i = 0; i < size; i++) {
            arrayList.add(((VisualFilterConfig) this.mToneList.get(i)).copy());
        }
        return new FilterParam((this.mSkinBeauty == null || !this.mSkinBeauty.isValid()) ? null : this.mSkinBeauty.copy(), this.mFaceAdjustment != null ? this.mFaceAdjustment.copy() : null, this.mFaceAdjustmentExtra != null ? this.mFaceAdjustmentExtra.copy() : null, this.mLookUpFilterConfig != null ? this.mLookUpFilterConfig.copy() : null, arrayList);
    }

    public VisualFilterConfig.FaceAdjustment getFaceAdjustment() {
        return this.mFaceAdjustment;
    }

    public VisualFilterConfig.FaceAdjustmentExtra getFaceAdjustmentExtra() {
        return this.mFaceAdjustmentExtra;
    }

    /**
     * Always returns a new list in the order skin beauty, face adjustment, extra, lookup, tones,
     * with null parts skipped. This order can differ from mVisualFilterConfigs.
     */
    public List toList() {
        ArrayList arrayList = new ArrayList();
        if (this.mSkinBeauty != null) {
            arrayList.add(this.mSkinBeauty);
        }
        if (this.mFaceAdjustment != null) {
            arrayList.add(this.mFaceAdjustment);
        }
        if (this.mFaceAdjustmentExtra != null) {
            arrayList.add(this.mFaceAdjustmentExtra);
        }
        if (this.mLookUpFilterConfig != null) {
            arrayList.add(this.mLookUpFilterConfig);
        }
        if (this.mToneList != null) {
            arrayList.addAll(this.mToneList);
        }
        return arrayList;
    }

    public String toString() {
        return "FilterParam{mSkinBeauty=" + this.mSkinBeauty + ", mFaceAdjustment=" + this.mFaceAdjustment + ", mFaceAdjustmentExtra=" + this.mFaceAdjustmentExtra + ", mLookUpFilterConfig=" + this.mLookUpFilterConfig + ", mToneList=" + this.mToneList + ", mVisualFilterConfigs=" + this.mVisualFilterConfigs + '}';
    }

    /**
     * The tone list is stored by reference, and mVisualFilterConfigs starts empty.
     */
    public FilterParam(VisualFilterConfig.SkinBeauty skinBeauty, VisualFilterConfig.FaceAdjustment faceAdjustment, VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra, VisualFilterConfig visualFilterConfig, List list) {
        this.mSkinBeauty = skinBeauty;
        this.mFaceAdjustment = faceAdjustment;
        this.mFaceAdjustmentExtra = faceAdjustmentExtra;
        this.mLookUpFilterConfig = visualFilterConfig;
        this.mToneList = list;
    }
}
