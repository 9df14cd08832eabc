/*
 * Places an AE template on the timeline and works out its shown span from the trim values. When
 * trimEnd is not above trimStart, the span falls back to the template's own length from info.
 * Besides the fixed timing given at construction, it holds working state filled while building:
 * the media and background thumbs, the overlap and start flags, the flexible time param and the
 * resource fetcher. release() clears the built state through MediaNode and empties both thumb
 * lists, so they must be filled again before the fragment is reused.
 */
package com.alvaza.models.internal;

import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;

import java.util.ArrayList;
import java.util.List;

import app.media3.LottieThumb;
import resource.ResourceFetcher;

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
     * Final and cleared in place, so a list already handed out by getThumbs also becomes empty on
     * release.
     */
    private final List<LottieThumb> thumbs = new ArrayList<>();
    private final List<LottieThumb> bitmapThumbs = new ArrayList<>();
    private boolean overlap;
    private AEFragmentInfo.FlexibleTimeParam timeParam;
    private ResourceFetcher resourceFetcher;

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
        // Any trimEnd that is not above trimStart falls back to the template's length, not only 0.
        // For example, trimStart 3 and trimEnd 2 on a 5 s template give 2.
        return (trimEnd > trimStart ? trimEnd : info.getDuration()) - trimStart;
    }

    public float getTrimStart() {
        return trimStart;
    }

    /**
     * Where the shown range of the template ends, in template seconds.
     */
    public float getTrimEnd() {
        // Equals trimEnd only when trimEnd is above trimStart; otherwise it is the template's full
        // length.
        return trimStart + getDuration();
    }

    /**
     * The media and pictures put into the template's layers, in start order.
     */
    public List<LottieThumb> getThumbs() {
        return thumbs;
    }

    /**
     * The pictures of the template's background layers, each shown for the whole template.
     */
    public List<LottieThumb> getBitmapThumbs() {
        return bitmapThumbs;
    }

    /**
     * Set when a media shows in more than one span of a layer, so its sound is not taken apart.
     */
    public void setOverlap(boolean overlap) {
        this.overlap = overlap;
    }

    public boolean isOverlap() {
        return overlap;
    }

    /**
     * The part of the media (in fractions of its length) that stretches to the template's span.
     */
    public void setTimeParam(AEFragmentInfo.FlexibleTimeParam timeParam) {
        this.timeParam = timeParam;
    }

    public AEFragmentInfo.FlexibleTimeParam getTimeParam() {
        return timeParam;
    }

    /**
     * Where the renderer fetches the pictures of the template's layers.
     */
    public void setResourceFetcher(ResourceFetcher resourceFetcher) {
        this.resourceFetcher = resourceFetcher;
    }

    public ResourceFetcher getResourceFetcher() {
        return resourceFetcher;
    }

    /**
     * Releases what was built for the template and forgets its media.
     */
    @Override
    public void release() {
        super.release();
        // The lists are cleared after super.release() has run.
        thumbs.clear();
        bitmapThumbs.clear();
    }

    /**
     * Where the template ends when the media keep their own trim range: the latest end of the
     * groups built for it, or getEndTime() before any is built.
     */
    public float getKeepEndTime() {
        // An empty group list means nothing has been built yet.
        if (getGroupList().isEmpty()) {
            return getEndTime();
        }
        // Group ends are ints and the result divides them by 1000, so ends of 2500 and 4000 give
        // 4.0. Starting at 0 means a negative end never wins.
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
