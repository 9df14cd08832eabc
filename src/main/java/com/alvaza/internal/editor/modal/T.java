/*
 * Models an abstract transition between a left and a right visual clip. setVisuals stores copies
 * of both clips that carry the originals' native ids. apply records the new end and start seconds,
 * trims the copies through adjustOverlap so they overlap by the transition length, hands control
 * to the subclass's onApply, and stores the copies' native handles in array data 2. When asked to
 * resolve, the clip getters prefer a group given to the constructor, then the live media found by
 * native id, then the stored copy. Direct clip and timeline changes are refused.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;

public abstract class T extends M implements EditorCallback {

    protected int allDuration = 0;
    private boolean applied;
    /**
     * Copies of the neighbouring clips made in setVisuals; adjustOverlap trims these copies, not
     * the originals.
     */
    private VisualM leftVisual;
    private VisualM rightVisual;
    private MGroup leftGroup;
    private MGroup rightGroup;

    protected T() {
    }

    private VisualM resolveLeftVisual(boolean resolve, EnhanceVideoEditor editor) {
        if (resolve) {
            if (leftGroup != null) {
                return leftGroup;
            }
            // Looks up the live clip by the copy's native id; without an editor or a match, the
            // stored copy is returned.
            if (leftVisual != null && editor != null) {
                VisualM found = (VisualM) editor.findMedia(leftVisual.getNativeId());
                if (found != null) {
                    return found;
                }
            }
        }
        return leftVisual;
    }

    private VisualM resolveRightVisual(boolean resolve, EnhanceVideoEditor editor) {
        if (resolve) {
            if (rightGroup != null) {
                return rightGroup;
            }
            if (rightVisual != null && editor != null) {
                VisualM found = (VisualM) editor.findMedia(rightVisual.getNativeId());
                if (found != null) {
                    return found;
                }
            }
        }
        return rightVisual;
    }

    // Trims both neighbouring clips so they overlap by the transition length, leaving room for adjacent transitions.
    protected void adjustOverlap(EnhanceVideoEditor editor) {
        int overlapCount = allDuration;
        if (!isDurationFixed()) {
            // Example: allDuration 30 overlaps by 30 when the duration is fixed and by 15
            // otherwise.
            overlapCount = allDuration / 2;
        }
        if (leftVisual != null) {
            // This local live clip shadows the field, so lengths and the previous transition come
            // from the live clip while the trim lands on the copy. editor is used directly, so it
            // must not be null once either copy is set.
            VisualM leftVisual = resolveLeftVisual(true, editor);
            T transition = (T) editor.findMedia(leftVisual.getPrevTransitionId());
            int preDuration = 0;
            if (transition != null) {
                preDuration = transition.getDuration();
            }
            // The overlap is capped so the live clip keeps 5 plus the previous transition's
            // length, but it never goes below 5. Example: live length 100, previous transition 20
            // and overlap 15 give min(75, 15) = 15, so start = end - 15; live length 20 with
            // previous 12 gives min(3, 15) = 3, which is raised to 5.
            int newStart = this.leftVisual.getClipEnd() - Math.max(5, Math.min((leftVisual.computeDuration(true) - 5) - preDuration, overlapCount));
            this.leftVisual.setClipTime(newStart, this.leftVisual.getClipEnd());
        }
        if (this.rightVisual != null) {
            VisualM rightVisual = resolveRightVisual(true, editor);
            T nextTransition = (T) editor.findMedia(rightVisual.getNextTransitionId());
            int nextDuration = 0;
            if (nextTransition != null) {
                nextDuration = nextTransition.getDuration();
                // When the next transition plus this overlap plus 5 exceeds the live clip's
                // duration, the next transition is counted as half the live clip's unsped length
                // instead.
                if ((nextDuration + overlapCount) + 5 > rightVisual.getDuration()) {
                    nextDuration = rightVisual.computeDuration(true) / 2;
                }
            }
            int start = this.rightVisual.getClipStart();
            // Min and max come in the reverse order from the left side, so the length never
            // exceeds the overlap but can fall below 5 when the overlap does. Example: live length
            // 100, no next transition and overlap 15 give max(5, 95) = 95, then min(95, 15) = 15.
            this.rightVisual.setClipTime(start, start + Math.min(Math.max(5, (rightVisual.computeDuration(true) - 5) - nextDuration), overlapCount));
        }
        // Both copies are then cut to the shorter duration, and for a VideoObject the clip span is
        // the duration times the speed. Example: when the left copy is the longer one, duration 15
        // at speed 2 moves its start to end - 30.
        if (!(this.leftVisual == null || this.rightVisual == null || this.leftVisual.getDuration() == this.rightVisual.getDuration())) {
            int duration = Math.min(this.leftVisual.getDuration(), this.rightVisual.getDuration());
            if (this.leftVisual.getDuration() != duration) {
                int leftEnd = this.leftVisual.getClipEnd();
                int leftNewStart = this.leftVisual instanceof VideoObject ? leftEnd - (int) (duration * ((VideoObject) this.leftVisual).getSpeed()) : leftEnd - duration;
                this.leftVisual.setClipTime(leftNewStart, leftEnd);
            }
            if (this.rightVisual.getDuration() != duration) {
                int rightStart = this.rightVisual.getClipStart();
                int rightNewEnd = (this.rightVisual instanceof VideoObject ? (int) (duration * ((VideoObject) this.rightVisual).getSpeed()) : duration) + rightStart;
                this.rightVisual.setClipTime(rightStart, rightNewEnd);
            }
        }
    }

    @Override
    public M clone() {
        throw new RuntimeException("Unsupport!");
    }

    protected VisualM getLeftVisual(boolean resolve) {
        return resolveLeftVisual(resolve, null);
    }

    public MGroup getRightGroup() {
        return this.rightGroup;
    }

    protected T(MGroup group, MGroup group2) {
        this.leftGroup = group;
        this.rightGroup = group2;
        setDurationFixed(false);
    }

    private boolean applyTransition(EnhanceVideoEditor editor) {
        adjustOverlap(editor);
        return onApply(editor);
    }

    @Override
    public boolean setClipTime(int i, int i2) {
        EditorLog.error("AlvaZa(T)", "Not support call setTimeRange");
        return false;
    }

    @Override
    public boolean setTimeline(int i, int i2) {
        EditorLog.error("AlvaZa(T)", "Not support call setTimelineRange");
        return false;
    }

    public void setDurationFixed(boolean z) {
        if (z) {
            addFlags(1);
        } else {
            clearFlags(1);
        }
    }

    @Override
    public void apply(int i, int i2, EnhanceVideoEditor editor) {
        synchronized (this) {
            synchronized (this) {
                // applied is cleared when the new end or start seconds differ from a nonzero
                // stored value, so getDuration and getMaxDuration report allDuration while
                // applyTransition runs. A stored 0 counts as not yet set.
                if ((i != getEndSecondsInt() && getEndSecondsInt() != 0) || (i2 != getStartSecondsInt() && getStartSecondsInt() != 0)) {
                    this.applied = false;
                }
                setEndSeconds((float) i);
                setStartSeconds((float) i2);
                this.applied = applyTransition(editor);
                native_setArrayData(2, 0, this.leftVisual == null ? 0 : this.leftVisual.m_lNativeHandle);
                native_setArrayData(2, 1, this.rightVisual == null ? 0 : this.rightVisual.m_lNativeHandle);
            }
        }
    }

    protected void bindVisuals(VisualM beforeVisual, VisualM afterVisual) {
        // Both clips must be non-null; each is linked to this transition, as its next and previous
        // transition.
        beforeVisual.setNextTransition(this);
        afterVisual.setPrevTransition(this);
    }

    public boolean isDurationFixed() {
        return hasFlags(1);
    }

    protected abstract boolean onApply(EnhanceVideoEditor enhanceVideoEditor);

    protected void setVisuals(VisualM beforeVisual, VisualM afterVisual) {
        // A VideoObject is copied through its copy constructor and any other clip through clone.
        // The native id is copied afterwards so resolution can find the live clip. Both arguments
        // must be non-null.
        this.leftVisual = beforeVisual instanceof VideoObject ? new VideoObject((VideoObject) beforeVisual) : (VisualM) beforeVisual.clone();
        this.leftVisual.setNativeId(beforeVisual.getNativeId());
        this.rightVisual = afterVisual instanceof VideoObject ? new VideoObject((VideoObject) afterVisual) : (VisualM) afterVisual.clone();
        this.rightVisual.setNativeId(afterVisual.getNativeId());
    }

    protected VisualM getRightVisual(boolean resolve) {
        return resolveRightVisual(resolve, null);
    }

    @Override
    public int getDuration() {
        return (this.leftVisual == null || !this.applied) ? this.allDuration : this.leftVisual.getDuration();
    }

    @Override
    protected void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // Reads in the order writeToParcel writes: the applied byte, allDuration, then a presence
        // byte before each clip copy. The groups are not parcelled.
        this.applied = parcel.readByte() == 1;
        this.allDuration = parcel.readInt();
        if (parcel.readByte() == 1) {
            this.leftVisual = parcel.readParcelable(VisualM.class.getClassLoader());
        }
        if (parcel.readByte() == 1) {
            this.rightVisual = parcel.readParcelable(VisualM.class.getClassLoader());
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.leftVisual != null) {
            this.leftVisual.finalize();
            this.leftVisual = null;
        }
        if (this.rightVisual != null) {
            this.rightVisual.finalize();
            this.rightVisual = null;
        }
    }

    @Override
    protected void setMaxDuration(int maxDuration) {
        super.setMaxDuration(maxDuration);
    }

    public void setDuration(int i) {
        // allDuration stays at 15 or more, while setMaxDuration receives the value unchanged;
        // setDuration(10) gives allDuration 15 and a max duration of 10.
        this.allDuration = Math.max(i, 15);
        setMaxDuration(i);
    }

    @Override
    public int getMaxDuration() {
        return (this.leftVisual == null || !this.applied) ? this.allDuration : this.leftVisual.getDuration();
    }

    @Override
    protected int getMediaType() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeByte(this.applied ? (byte) 1 : 0);
        parcel.writeInt(this.allDuration);
        if (this.leftVisual != null) {
            parcel.writeByte((byte) 1);
            parcel.writeParcelable(this.leftVisual, i);
        } else {
            parcel.writeByte((byte) 0);
        }
        if (this.rightVisual != null) {
            parcel.writeByte((byte) 1);
            parcel.writeParcelable(this.rightVisual, i);
            return;
        }
        parcel.writeByte((byte) 0);
    }

    @Override
    public void release() {
        super.release();
        if (this.leftVisual != null) {
            this.leftVisual.release();
            this.leftVisual = null;
        }
        if (this.rightVisual != null) {
            this.rightVisual.release();
            this.rightVisual = null;
        }
    }

    protected VisualM getLeftVisualDefault() {
        return getLeftVisual(false);
    }

    protected VisualM getRightVisualDefault() {
        return getRightVisual(false);
    }
}
