package com.alvaza.recorder.modal;

import android.content.Context;
import android.graphics.Rect;

import app.config.RecorderListener;
import app.media3.AeTimelineHandler;
import app.media3.TimelineCanvasUtils;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.internal.FragmentInfoImpl;
import com.alvaza.models.internal.MediaNode;
import com.alvaza.models.internal.Renderable;
import com.alvaza.recorder.RecorderManager;
import com.alvaza.recorder.RecorderPreviewUtil;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Draws After Effects fragments over the preview, timed from the recorder clock. While recording
 * is paused, time stays frozen.
 */
public class AeFragmentFrame extends Frame implements RecorderListener {
    private long currentTime;
    private List fragments = new ArrayList();
    private final String logTag = "RecorderCore(CDF)";
    private Paint paint;
    private Rect rect = new Rect();
    private boolean timeFrozen;

    AeFragmentFrame(ImageObject imageObject, RecorderPreviewUtil recorderPreviewUtil) {
        super(imageObject, recorderPreviewUtil);
        Paint paint = new Paint();
        this.paint = paint;
        paint.setAntiAlias(true);
        this.paint.setColor(-1);
        // Persistent and transparent so the fragment layer stays in place and shows the video
        // beneath it.
        imageObject.setPersistent(true);
        imageObject.setTransparent(true);
    }

    /**
     * Returns the existing controller when this info object is already added, since matching is by
     * reference. A null info returns null and adds nothing. A new fragment starts unstarted, so
     * its first draw decides its time offset.
     */
    public synchronized RecorderAEFragmentCtrl addFragment(Context context, AEFragmentInfo aEFragmentInfo, RecorderAEFragmentCtrl.Parameters parameters) {
        RecorderAEFragmentCtrl findFragment;
        findFragment = findFragment(aEFragmentInfo);

        if (aEFragmentInfo != null && findFragment == null) {
            // If the parameters are null,
            // set the default value.
            if (parameters == null) {
                parameters = new RecorderAEFragmentCtrl.Parameters();
            }

            AeTimelineHandler aETimelineHandler = new AeTimelineHandler();

            final RecorderAEFragmentCtrlImpl fragment = new RecorderAEFragmentCtrlImpl((FragmentInfoImpl) aEFragmentInfo);
            fragment.setParameters(parameters);
            fragment.started = false;

            aETimelineHandler.prepareTimeLine(context, fragment, false, null);
            fragment.seekTo(0.0F);
            fragments.add(fragment);

            findFragment = fragment;
        }
        return findFragment;
    }

    /**
     * Matches by reference and removes only the first match. The fragment is taken out of the list
     * without calling release().
     */
    public synchronized boolean removeFragment(AEFragmentInfo aEFragmentInfo) {
        for (int i = 0; i < this.fragments.size(); i++) {
            MediaNode mediaNode = (MediaNode) this.fragments.get(i);
            if (mediaNode.info == aEFragmentInfo) {
                this.fragments.remove(mediaNode);
                return true;
            }
        }
        return false;
    }

    /**
     * Releases every fragment before clearing the list, then releases the preview layers. It
     * always returns true.
     */
    public synchronized boolean releaseAll() {
        for (RecorderAEFragmentCtrlImpl fragment : (List<RecorderAEFragmentCtrlImpl>) this.fragments) {
            fragment.release();
        }
        this.fragments.clear();
        this.previewUtil.releaseLayers();
        return true;
    }

    public synchronized boolean hasFragments() {
        return this.fragments.size() > 0;
    }

    /**
     * Every fragment is marked unstarted, so the next draw sets its offset again.
     */
    public void reset() {
        this.currentTime = 0;
        this.timeFrozen = false;
        Iterator it = this.fragments.iterator();
        while (it.hasNext()) {
            ((RecorderAEFragmentCtrlImpl) it.next()).started = false;
        }
    }

    private synchronized RecorderAEFragmentCtrl findFragment(AEFragmentInfo aEFragmentInfo) {
        if (aEFragmentInfo == null) {
            return null;
        }
        for (int i = 0; i < this.fragments.size(); i++) {
            RecorderAEFragmentCtrlImpl fragment = (RecorderAEFragmentCtrlImpl) this.fragments.get(i);
            if (fragment.info == aEFragmentInfo) {
                return fragment;
            }
        }
        return null;
    }

    /**
     * While time is frozen, fragments keep drawing at the last unfrozen time. Milliseconds become
     * seconds, so 2500 becomes 2.5.
     */
    public synchronized void drawFrame(Canvas canvas, long j) {
        if (!this.timeFrozen) {
            this.currentTime = j;
        }
        drawFragments(canvas, this.currentTime / 1000.0F);
    }

    private void drawFragments(Canvas canvas, double d) {
        canvas.getClipBounds(this.rect);
        Iterator it = this.fragments.iterator();
        while (true) {
            if (it.hasNext()) {
                RecorderAEFragmentCtrlImpl fragment = (RecorderAEFragmentCtrlImpl) it.next();
                if (fragment.isVisibility()) {
                    // On the first draw, elapsed is set to the current time only when recording is
                    // not possible, so the fragment starts from its own zero. Otherwise elapsed
                    // keeps its value, which onStateChanged sets to 0.
                    if (!fragment.started) {
                        fragment.started = true;
                        if (!RecorderManager.getInstance().canRecord()) {
                            fragment.elapsed = d;
                        }
                    }
                    // Each fragment's time is measured from the moment it started.
                    double time = d - fragment.elapsed;
                    // For example, with start 1, end 3 and elapsed 2, a time of 4 gives 2 and
                    // draws local time 1. A looping fragment keeps drawing past its end time.
                    if (time >= ((double) fragment.getStartTime()) && (time < ((double) fragment.getEndTime()) || fragment.isLooping())) {
                        time -= (double) fragment.getStartTime();
                        drawFragment(canvas, fragment, time);
                    }
                }
            } else {
                return;
            }
        }
    }

    private void drawFragment(Canvas canvas, Renderable renderable, double time) {
        Rect rect = this.rect;
        // The layer covers the clip bounds captured in drawFragments. restoreToCount undoes the
        // timeline centering applied for this fragment.
        int saveLayer = canvas.saveLayer(rect.left, rect.top, rect.right, rect.bottom, this.paint);
        TimelineCanvasUtils.centerTimelineOnCanvas(canvas, renderable);
        renderable.draw(canvas, (float) time);
        canvas.restoreToCount(saveLayer);
    }

    /**
     * The first flag freezes or unfreezes time. The second moves the clock to the recorded
     * duration and zeroes every offset, so fragments follow the recording clock.
     */
    @Override
    public void onStateChanged(boolean z, boolean z2) {
        this.timeFrozen = z;
        if (z2) {
            this.currentTime = RecorderManager.getInstance().getDurationMs();
            Iterator it = this.fragments.iterator();
            while (it.hasNext()) {
                ((RecorderAEFragmentCtrlImpl) it.next()).elapsed = 0.0;
            }
        }
    }

    @Override
    public void onProgress(double d) {
    }
}
