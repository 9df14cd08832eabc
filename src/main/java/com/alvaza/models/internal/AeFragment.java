package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.MGroup;

/**
 * An AE template on the video's timeline: from startTime on, it shows the template's range from
 * trimStart to trimEnd (template seconds; a trimEnd of 0 runs to the template's end).
 */
public class AeFragment extends MediaNode {
    private final float startTime;
    private final float trimStart;
    private final float trimEnd;
    private final boolean useAll;
    private boolean startFlag;

    /**
     * @param useAll true when the template takes the media of every scene
     */
    public AeFragment(FragmentInfoImpl info, float startTime, float trimStart, float trimEnd, boolean useAll) {
        super(info);
        this.startTime = startTime;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        this.useAll = useAll;
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    /**
     * The shown length. For example, trimStart 1 and trimEnd 4 give 3; trimStart 1 with trimEnd 0
     * on a 5 s template gives 4.
     */
    @Override
    public float getDuration() {
        return (trimEnd > trimStart ? trimEnd : info.getDuration()) - trimStart;
    }

    public float getTrimStart() {
        return trimStart;
    }

    /**
     * Where the template ends when the media keep their own trim range: the latest end of the
     * groups built for it, or getEndTime() before any is built.
     */
    public float getKeepEndTime() {
        if (getGroupList().isEmpty()) {
            return getEndTime();
        }
        int end = 0;
        for (MGroup group : getGroupList()) {
            end = Math.max(end, group.getTimelineEnd());
        }
        return end / 1000f;
    }

    public boolean isUseAll() {
        return useAll;
    }

    /**
     * Set when the template starts at 0 on the timeline, and set again whenever playback has left
     * it, so that it is drawn from its first frame next time.
     */
    public void setStartFlag(boolean startFlag) {
        this.startFlag = startFlag;
    }

    public boolean isStartFlag() {
        return startFlag;
    }
}
