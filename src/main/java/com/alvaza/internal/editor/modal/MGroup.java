/*
 * A container visual item that keeps an ordered list of child VisualM items, indexed by native id,
 * and mirrors them into native array slots. Slot 7 lists the current children in order, and slot 8
 * lists removed children until the next setFlagEnabled. Children enter through addChild,
 * addChildBefore or addChildren, all of which reach insertChild, and leave through removeChild or
 * detachChildren; these paths record change keys 5 for adds and 6 for removals. updateChildLayout
 * places children that have no timeline end to end and sets the group's max duration to where the
 * last one ends. Parceling writes the children in a Bundle and then the custom aspect ratio, and
 * reading restores them in the same order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;

import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import garroro.ByteWriter;

public class MGroup extends VisualM {
    public static final Parcelable.Creator<MGroup> CREATOR = new Parcelable.Creator<MGroup>() {

        @Override
        public MGroup createFromParcel(Parcel source) {
            return new MGroup(source);
        }

        @Override
        public MGroup[] newArray(int size) {
            return new MGroup[size];
        }
    };
    /**
     * Ordered children. This order is the order pushed into native array 7 and the order used for
     * end-to-end placement in updateChildLayout.
     */
    private final ArrayList children = new ArrayList();
    /**
     * The same children keyed by native id. insertChild uses it to reject an id already present,
     * and removeChild and findChild look children up through it, so this map and the list must
     * change together.
     */
    private final SparseArray childrenById = new SparseArray();
    /**
     * Children detached since the last setFlagEnabled. updateChildLayout pushes them into native
     * array 8, and setFlagEnabled empties this list.
     */
    private final ArrayList removedChildren = new ArrayList();
    /**
     * Custom ratio from setAspectRatio, written to the parcel after the children.
     * getDisAspectRatio uses it only when it is positive and only after the superclass and
     * single-child answers fail.
     */
    private float aspectRatio = 0f;
    /**
     * Set by either crop-rect override. While it is false, apply gives the group a full-frame
     * rect.
     */
    private boolean boundsSet;
    private List keyFrames;

    public MGroup(List children) {
        addChildren(children);
    }

    public MGroup(VisualM... children) {
        List list = new ArrayList(children.length);
        Collections.addAll(list, children);
        addChildren(list);
        setOrientation(0);
    }

    private MGroup(Parcel src) {
        readFromParcel(src);
    }

    /**
     * Deep copy: each child is cloned and appended with no layout and no dirty marking, so the
     * clones' pending changes are cleared. A single layout pass then places all of them.
     */
    private MGroup(MGroup src) {
        super(src);
        VisualM mm;
        for (int i = 0; i < src.children.size(); i++) {
            mm = (VisualM) ((VisualM) src.children.get(i)).clone();
            insertChild(mm, children.size(), false, false);
        }
        updateChildLayout();
    }

    /**
     * Returns false and changes nothing when move is null, its id is already here, it already
     * belongs to a group, or it is this group. The index is clamped to 0..size, so -3 becomes 0,
     * and 10 with two children becomes 2. With markDirty, the child's flags are committed through
     * setFlagEnabled(false) and change key 5 is recorded with its id; otherwise the child's
     * pending changes are cleared.
     */
    private synchronized boolean insertChild(VisualM move, int index, boolean requestLayout, boolean markDirty) {
        if (move != null) {
            VisualM m = (VisualM) childrenById.get(move.getNativeId());
            if (m == null && move.getGroup() == null && move != this) {
                int insert = Math.min(Math.max(0, index), children.size());

                children.add(insert, move);
                childrenById.put(move.getNativeId(), move);

                // A group inserted into a collapsed group is marked compound.
                if (move instanceof MGroup && isCollapsed()) {
                    ((MGroup) move).setCompound(true);
                }
                move.setGroup(this);
                if (requestLayout) {
                    updateChildLayout();
                }
                if (markDirty) {
                    move.setFlagEnabled(false);

                    changeTracker.addKeyEntry(5L, move.getNativeId());
                } else {
                    move.clearChanges();
                }

                return true;
            }
        }
        return false;
    }

    /**
     * Appends the items in order and asks for layout only on the last one, so the whole list costs
     * one layout pass. A null list adds nothing but still marks the group changed. Any collapsed
     * child group collapses this group as well.
     */
    private void addChildren(List toAdd) {
        if (toAdd != null) {
            VisualM move;
            for (int i = 0; i < toAdd.size(); i++) {
                move = (VisualM) toAdd.get(i);
                insertChild(move, children.size(), i == toAdd.size() - 1, false);
                if (move instanceof MGroup) {
                    if (((MGroup) move).isCollapsed()) {
                        setCollapsed(true);
                    }
                }
            }
        }
        setChanged(true);
        super.setFlag128(true, false);
    }

    /**
     * Empties the group. Every listed child is unlinked, and released when destroyInstance is set;
     * every id-indexed child is queued in removedChildren; key 6 is recorded when markDirty is
     * set; max duration drops to 0; and native array 7 is cleared. Array 8 is not rebuilt here but
     * at the next updateChildLayout.
     */
    private synchronized void detachChildren(boolean markDirty, boolean destroyInstance) {
        VisualM m;
        for (Object o : children) {
            m = (VisualM) o;
            m.setGroup(null);
            if (destroyInstance) {
                m.release();
            }
        }

        for (int i = 0; i < childrenById.size(); i++) {
            m = (VisualM) childrenById.valueAt(i);
            removedChildren.add(m);
        }
        if (markDirty) {
            changeTracker.addKey(6L);
        }
        children.clear();

        childrenById.clear();

        this.setMaxDuration(0);
        native_removeArrayData(7);
    }

    /**
     * Does nothing when the frames equal the current ones. Otherwise the list is copied in, with
     * null meaning none, and sent to native slot 65542 as a count followed by each frame's bytes;
     * an empty list sends null. Change key 2 is recorded in both cases.
     */
    public MGroup setKeyFrames(List keyFrames) {
        if (!VisualM.KeyFrame.sameFrames(keyFrames, this.keyFrames)) {
            if (this.keyFrames == null) {
                this.keyFrames = new ArrayList();
            } else {
                this.keyFrames.clear();
            }
            if (keyFrames != null) {
                this.keyFrames.addAll(keyFrames);
            }

            if (!this.keyFrames.isEmpty()) {
                ByteWriter bw = ByteWriter.obtain();
                bw.writeInt(this.keyFrames.size());
                VisualM.KeyFrame keyFrame;
                for (int j = 0; j < this.keyFrames.size(); j++) {
                    keyFrame = (VisualM.KeyFrame) this.keyFrames.get(j);
                    keyFrame.writeTo(bw);
                }
                native_setData(65542, bw.toByteArray());
                bw.close();
            } else {
                native_setData(65542, null);
            }
            changeTracker.addKey(2L);
        }

        return this;
    }

    public void setFrozen(boolean frozen) {
        if (frozen) {
            addFlags(4L);
        } else {
            clearFlags(4L);
        }
    }

    public boolean addChild(VisualM child) {
        return addChild(child, true);
    }

    @Override
    public boolean setTimeline(int timelineStart, int timelineEnd) {
        // Children are laid out before the superclass applies the new range.
        updateChildLayout();
        return super.setTimeline(timelineStart, timelineEnd);
    }

    @Override
    public M clone() {
        return new MGroup(this);
    }

    public VisualM getChild(int index) {
        // Valid indexes run from 0 to count-1; any other index throws.
        if (index < 0 || index >= getChildCount()) {
            throw new IndexOutOfBoundsException(
                    "Invalid child index " + index
                            + ", size is " + getChildCount());
        }
        return (VisualM) children.get(index);
    }

    public boolean addChildBefore(VisualM move, VisualM relative) {
        return addChildBefore(move, relative, true);
    }

    /**
     * Looks the child up by native id, so a different instance with the same id removes the stored
     * instance. The removed child's tracked changes are dropped, a nested group is emptied through
     * clearChildren, and the child is unlinked and queued. Layout then reruns so array 8 lists it,
     * and key 6 is recorded with the id. Returns false when the id is not a child here.
     */
    public synchronized boolean removeChild(VisualM child) {
        if (child != null) {
            VisualM m = (VisualM) childrenById.get(child.getNativeId());
            if (m != null) {
                childrenById.remove(child.getNativeId());

                children.remove(m);
                removedChildren.add(m);

                m.changeTracker.clear();
                if (m instanceof MGroup) {
                    ((MGroup) m).clearChildren();
                }

                m.setGroup(null);

                updateChildLayout();
                changeTracker.addKeyEntry(6L, child.getNativeId());
                return true;
            }
        }
        return false;
    }

    /**
     * @param aspectRatio 自定义MGroup宽高比
     */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
    }

    /**
     * Inserts before relative, or at the end when relative is null or is not a child of this
     * group. This path always marks the inserted child dirty.
     */
    public synchronized boolean addChildBefore(VisualM move, VisualM relative, boolean requestLayout) {
        int index = children.size();
        if (relative != null) {
            VisualM r = (VisualM) childrenById.get(relative.getNativeId());
            if (r != null) {
                int i = children.indexOf(r);
                if (i >= 0)
                    index = i;
            }
        }
        return insertChild(move, index, requestLayout, true);
    }

    @Override
    public void setCropBounds(Rect rect, Rect clipRect) {
        super.setCropBounds(rect, clipRect);
    }

    public boolean addChild(VisualM child, boolean requestLayout) {
        return addChildBefore(child, null, requestLayout);
    }

    /**
     * Special case: when this group is nested and holds one ImageObject with a nonzero orientation
     * whose aspect differs from width/height at one decimal, only a crop rect is set, and the
     * children are not applied. Orientation 2 uses computeCropRect; any other orientation fits the
     * image by height or by width, as shown below.
     */
    @Override
    public void apply(int width, int height, EnhanceVideoEditor processor) {
        boolean handled = false;
        if (getGroup() != null && children.size() == 1
                && children.get(0) instanceof ImageObject) {
            Rect r = new Rect(0, 0, width, height);
            int rot = ((VisualM) children.get(0)).getOrientation();
            float aspectRatio = ((VisualM) children.get(0)).getAspect();
            if (rot != 0
                    && M.roundToTenth(aspectRatio) != M
                    .roundToTenth((float) width / (float) height)) {
                if (rot == 2) {
                    M.computeCropRect(aspectRatio, width,
                            height, r);
                } else {
                    // Fit by height first: 1280x720 with aspect 1.0 gives mediaWidth 720, so r
                    // spans x 280..1000 at full height. When that is wider than the frame, fit by
                    // width instead: 720x1280 with aspect 1.78 gives clipHeight 404, so r spans y
                    // 438..842.
                    int mediaWidth = Math.round(aspectRatio
                            * height);
                    if (width >= mediaWidth) {
                        r.left = (width - mediaWidth) / 2;
                        r.right = r.left + mediaWidth;
                        r.top = 0;
                        r.bottom = height;
                    } else {
                        int clipHeight = (int) (width / aspectRatio);
                        r.left = 0;
                        r.right = width;
                        r.top = (height - clipHeight) / 2;
                        r.bottom = r.top + clipHeight;
                    }
                }
                setCropRects(r, null);
                handled = true;
            }
        }

        if (!handled) {
            for (Object o : children) {
                ((VisualM) o).apply(width, height, processor);
            }
        }

        if (getEndSecondsInt() == 0 || getStartSecondsInt() == 0) {
            setEndSeconds((float) width);
            setStartSeconds((float) height);
        }

        // Unless a caller or the special case above supplied crop rects, the group covers the
        // whole frame.
        if (!boundsSet) {
            setCropRects(new Rect(0, 0, width, height));
        }

        super.apply(width, height, processor);
    }

    /**
     * Looks up direct children by id first. With recursive set, nested groups are searched
     * depth-first in child order, and the first match wins. Returns null when no match is found.
     */
    public synchronized VisualM findChild(int id, boolean recursive) {
        VisualM m = (VisualM) childrenById.get(id);
        if (m != null || !recursive) {
            return m;
        }
        VisualM vs;
        for (Object o : children) {
            vs = (VisualM) o;
            if (vs instanceof MGroup) {
                if ((m = ((MGroup) vs).findChild(id, recursive)) != null)
                    return m;
            }
        }
        return null;
    }

    /**
     * Reads the superclass state, then the Bundle using this class's loader so child items can be
     * recreated, then the aspect ratio; this order must match writeToParcel. Existing children are
     * detached quietly, and the parcelled ones are added with layout requested only on the last.
     */
    @Override
    protected void readFromParcel(Parcel src) {
        super.readFromParcel(src);
        final Bundle bndl = new Bundle(getClass().getClassLoader());
        bndl.readFromParcel(src);
        final ArrayList list = bndl.getParcelableArrayList("child");
        detachChildren(false, false);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                addChild((VisualM) list.get(i), i == list.size() - 1);
            }
        }
        bndl.clear();
        aspectRatio = src.readFloat();
    }

    @Override
    public void setCropRects(Rect displayRect, Rect cropRect) {
        super.setCropRects(displayRect, cropRect);
        boundsSet = true;
    }

    @Override
    public void setCropRectsF(RectF displayRect, RectF cropRect) {
        super.setCropRectsF(displayRect, cropRect);
        boundsSet = true;
    }

    /**
     * Rebuilds native array 7 in child order. Worked example: A (duration 3000, no timeline) gets
     * 0..3000; B, fixed at 5000..8000, moves the position to 8000; C (duration 2000, no timeline)
     * gets 8000..10000; max duration becomes 10000. Placed children get sizeDirty set, so they are
     * placed again on each later layout. Native array 8 is then rebuilt from removedChildren.
     */
    private void updateChildLayout() {
        native_removeArrayData(7);
        VisualM m;
        int position = 0;
        // children without their own timeline are placed one after another
        for (Object o : children) {
            m = (VisualM) o;
            if (m.sizeDirty || m.getTimelineStart() <= 0 && m.getTimelineEnd() <= 0) {
                m.setTimeline(position, position + m.getDuration());
                m.sizeDirty = true;
                position += m.getDuration();
            } else {
                position = Math.max(position, m.getTimelineEnd());
                // A child with a start but no end moves the position past its start plus its
                // duration. For example, position 3000, start 500 and duration 1000 give 4500.
                if (m.getTimelineEnd() <= 0) {
                    position += m.getDuration() + m.getTimelineStart();
                }
            }
            native_setArrayData(7, -1, m.m_lNativeHandle);
        }

        setMaxDuration(position);

        native_removeArrayData(8);
        for (Object obj : removedChildren) {
            native_setArrayData(8, -1, ((M) obj).m_lNativeHandle);
        }
    }

    /**
     * Clears this group's changes and then, recursively, those of each child.
     */
    @Override
    public void clearChanges() {
        super.clearChanges();
        for (Object o : children) {
            ((VisualM) o).clearChanges();
        }
    }

    public void clearChildren() {
        detachChildren(true, false);
    }

    public int getChildCount() {
        return children.size();
    }

    public boolean isCollapsed() {
        return hasFlags(1024L);
    }

    /**
     * Unlinks and releases each child, then releases this group. release() on its own only unlinks
     * the children.
     */
    public void releaseChildren() {
        detachChildren(false, true);
        super.release();
    }

    public void lockLayout() {
        resetNative(2);
    }

    /**
     * Fallback chain: the superclass ratio if it is nonzero and not NaN, else the only child's
     * ratio, else the custom ratio when positive, else a ratio computed from a copy of the
     * children at width 640.
     */
    @Override
    public float getDisAspectRatio(float dpi4layout) {
        float aspectRatio = super.getDisAspectRatio(dpi4layout);
        // Float.compare treats NaN as equal to NaN, so this test catches NaN where != would not.
        if (aspectRatio != 0.0f && Float.compare(aspectRatio, Float.NaN) != 0) {
            return aspectRatio;
        }

        if (children.size() == 1) {
            return ((VisualM) children.get(0)).getDisAspectRatio(dpi4layout);
        }
        if (this.aspectRatio > 0)
            return this.aspectRatio;
        return EnhanceVideoEditor.computeAspectRatio(
                new ArrayList(children), null,
                dpi4layout, 640, false, false);
    }

    @Override
    protected int getMediaType() {
        return 4;
    }

    /**
     * @param enabled true打开,false关闭
     */
    public void setCompound(boolean enabled) {
        if (enabled) {
            addFlags(8192L);
        } else {
            clearFlags(8192L);
        }
    }

    /**
     * Toggles bit 1024, the bit isCollapsed reads. While it is set, insertChild marks inserted
     * child groups compound.
     */
    public void setCollapsed(boolean enabled) {
        if (enabled) {
            addFlags(1024L);
        } else {
            clearFlags(1024L);
        }
    }

    /**
     * @param enabled true打开,false关闭
     */
    public void setCached(boolean enabled) {
        if (enabled)
            this.addFlags(4096L);
        else
            this.clearFlags(4096L);
    }

    public MGroup setChanged(boolean enabled) {
        if (enabled)
            addFlags(8L);
        else
            clearFlags(8L);
        return this;
    }

    /**
     * Commits the children and the already-removed children with setFlagEnabled(false) under the
     * lock, then commits this group outside it. Finally, the removed list and native array 8 are
     * emptied, so removals stay listed in array 8 only until this call.
     */
    @Override
    public MGroup setFlagEnabled(boolean requestLayout) {
        synchronized (this) {
            for (Object child : children) {
                ((VisualM) child).setFlagEnabled(false);
            }
            for (Object r : removedChildren) {
                ((VisualM) r).setFlagEnabled(false);
            }
        }

        super.setFlagEnabled(requestLayout);

        synchronized (this) {
            native_removeArrayData(8);
            removedChildren.clear();
        }
        return this;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "%s,gray apng path:%s,childCount(%d)",
                super.toString(),
                getPrimaryPath(),
                getChildCount());
    }

    /**
     * @param force true,子对象也执行同样的操作；false,仅对自身执行.
     */
    public void updateChildren(boolean force) {
        // With force set, each child syncs before the group itself.
        if (force) {
            for (Object c : children) {
                VisualM m = (VisualM) c;
                m.syncAll();
            }
        }
        super.syncAll();
    }

    /**
     * Writes the superclass state, then the children in a Bundle under "child", then the aspect
     * ratio; readFromParcel reads them back in this same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        final Bundle bndl = new Bundle();
        bndl.putParcelableArrayList("child", children);
        bndl.writeToParcel(dest, flags);
        bndl.clear();
        dest.writeFloat(aspectRatio);
    }

    @Override
    public void release() {
        detachChildren(false, false);
        super.release();
    }

    @Override
    public boolean syncAll() {
        return super.syncAll();
    }
}
