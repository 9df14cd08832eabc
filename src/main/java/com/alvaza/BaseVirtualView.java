/*
 * Hosts the editor's playback surface inside a FrameLayout and puts a centred overlay for caption
 * and word views above it. The constructor makes sure the core is initialized, restoring saved
 * settings if needed. It reads the transparency and background attributes from XML and builds the
 * surface and overlay. It also registers a broadcast receiver that passes custom filters arriving
 * by intent on to the surface. Many setters forward to the playback view and keep a copy for the
 * matching getter. For video views the renderer is asked for a frame shot while a pending flag is
 * set, and the captured bitmap reaches onFrameShot on a worker thread; model and transition calls
 * go to extView.
 */
package com.alvaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.Refreshable;
import com.alvaza.pkt.R;
import com.alvaza.utils.Log;

import delegate.EditorDelegate;

import app.media3.BroadcastHub;
import app.media3.CoreConfigStore;

/**
 * T is only a cast target: getExtVirtualView casts extView to T without a check, so callers must
 * ask for the delegate type that is actually stored.
 */
public abstract class BaseVirtualView<T extends EditorDelegate> extends FrameLayout implements Refreshable {

    public static final int SEEK_OPTION_NONE_CHECK_DUPLICATE = 4;

    public static final int SEEK_OPTION_CLOSEST_SYNC = 0;

    public static final int SEEK_OPTION_CLOSEST = 1;

    protected final EnhancePlaybackView playbackView;

    /**
     * Handles models, transitions, reset and release; it is not assigned in this class, so it has
     * to be set before cleanUp, reset, releaseExtView, applyModel or applyTransition are called.
     */
    protected EditorDelegate extView;

    private final String androidNamespace;

    private FrameLayout wordLayout;

    private float previewAspectRatio;

    /**
     * Sentinel meaning no background was given; because it is Integer.MIN_VALUE, a colour whose
     * int value is exactly that cannot be told apart from "none".
     */
    private final int noColor;

    /**
     * Holds the last value passed to the overridden setBackgroundColor; setViewBackgroundColor
     * does not change it, so getBackgroundColor does not reflect that call.
     */
    private int backgroundColor;

    /**
     * Capped at 4096 by setPreviewAspectRatio; zero or less means unset, and getPreviewMaxWH then
     * reports 1280.
     */
    private int previewMaxWH;

    protected boolean viewBGHolderEnabled;

    private float scale;

    private boolean viewZoomEnabled;

    private IntentFilter customFilterIntentFilter;

    private BroadcastReceiver customFilterReceiver;

    /**
     * Guards frameShotPending; in this class the flag is read by the renderer's poll and cleared
     * on capture only while holding this lock, since those calls arrive from the render side.
     */
    private final Object frameShotLock;

    private SurfaceRenderer.FrameShotListener frameShotListener;

    boolean frameShotPending;
    protected PreviewFrameLayout previewLayout;
    protected AspectRatioFitMode aspectRatioFitMode;

    public BaseVirtualView(Context context, AttributeSet attrs) {
        super(context, attrs);
        androidNamespace = "http://schemas.android.com/apk/res/android";
        previewAspectRatio = 0;
        noColor = Integer.MIN_VALUE;
        previewMaxWH = 0;
        viewBGHolderEnabled = false;
        scale = 1.0f;
        viewZoomEnabled = false;
        customFilterIntentFilter = new IntentFilter("action_register_custom_filter");
        // Reacts only to the custom-filter action and ignores intents without a VisualCustomFilter
        // extra; the handle returned by registerCustomFilter is discarded.
        customFilterReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "action_register_custom_filter")) {
                    VisualCustomFilter customFilter = (VisualCustomFilter) intent.getSerializableExtra("_custom_filter");
                    if (customFilter != null) {
                        registerCustomFilter(customFilter);
                    }
                }
            }
        };
        frameShotLock = new Object();
        // Called once a requested frame is captured: it clears the pending flag so
        // getFrameShotRequest goes back to 0, then runs onFrameShot on the pool so subclass work
        // does not run on the renderer's thread.
        frameShotListener = new SurfaceRenderer.FrameShotListener() {
            @Override
            public void onFrameCaptured(final SurfaceRenderer renderer, final Bitmap bitmap) {
                synchronized (frameShotLock) {
                    frameShotPending = false;
                }
                ThreadPoolUtils.executeEx(new Runnable() {
                    @Override
                    public void run() {
                        onFrameShot(bitmap);
                    }
                });
            }
        };
        // Default fit mode; cleanUp restores it.
        aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
        // init
        if (!CoreHelper.isInitialized()) {
            try {
                CoreConfigStore.restoreAndInitialize(context);
            } catch (InitializeException e) {
                e.printStackTrace();
            }
        }
        // set from the xml.
        boolean transparent = false;
        int bgColor = noColor;
        if (attrs != null) {
            try {
                // Only the custom transparent flag comes from the styleable; android:background is
                // read directly, first as a resource reference resolved to a colour, otherwise as
                // a literal int, and any RuntimeException falls back to the sentinel.
                TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.VEVirtualView);
                transparent = typedArray.getBoolean(R.styleable.VEVirtualView_transparent, false);
                typedArray.recycle();
                int resid = attrs.getAttributeResourceValue(androidNamespace, "background", noColor);
                if (resid != noColor) {
                    bgColor = getResources().getColor(resid);
                } else {
                    bgColor = attrs.getAttributeIntValue(androidNamespace, "background", noColor);
                }
            } catch (RuntimeException e) {
                bgColor = noColor;
            }
        }
        // Must exist before the background calls below, because the overridden setBackgroundColor
        // and setViewBackgroundColor both forward to playbackView.
        playbackView = new EnhancePlaybackView(context, attrs, transparent);
        // Transparent mode puts the surface on top and clears this layout's own background, and
        // the preview background then defaults to transparent instead of black when no
        // android:background was given.
        if (transparent) {
            playbackView.setZOrderOnTop(true);
            setBackgroundColor(Color.TRANSPARENT);
            setViewBackgroundColor(bgColor == noColor ? Color.TRANSPARENT : bgColor);
        } else {
            setViewBackgroundColor(bgColor == noColor ? Color.BLACK : bgColor);
        }
        // Stays registered until cleanUp unregisters it.
        BroadcastHub.getInstance().registerReceiver(customFilterReceiver, customFilterIntentFilter);
        // Only video views attach the frame-shot listener to their renderer.
        if (this instanceof VirtualVideoView) {
            // 这里只监听 VideoView
            setupRendererStateListener();
        }
        // The surface fills the view (-1 is MATCH_PARENT). previewLayout is added afterwards so it
        // draws above: full width, wrap-content height (-2), centred, with wordLayout filling it.
        addView(playbackView, new LayoutParams(-1, -1));
        previewLayout = new PreviewFrameLayout(context, null);
        wordLayout = new FrameLayout(context);
        LayoutParams params = new LayoutParams(-1, -2);
        params.gravity = Gravity.CENTER;
        LayoutParams params2 = new LayoutParams(-1, -1);
        previewLayout.addView(wordLayout, params2);
        addView(previewLayout, params);
        // Uses the software decoder area configured in CoreHelper at the time this view is built.
        playbackView.setSWDecoderSize(CoreHelper.getSWDecoderArea());
    }

    /**
     * Unregisters the filter receiver, resets the delegate, cleans up the playback view and
     * restores the default fit mode; finalize calls it as well, so it may run more than once.
     */
    public void cleanUp() {
        Log.i("AlvaZa(BaseVirtualView)", "cleanUp ");
        BroadcastHub.getInstance().unregisterReceiver(customFilterReceiver);
        extView.reset();
        playbackView.cleanUp();
        aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
    }

    /**
     * @param b <p>是否启用视频时间轴空隙显示目标画面
     */
    public void enableViewBGHolder(boolean b) {
        viewBGHolderEnabled = b;
    }

    public void enableViewZoom(boolean notHandleEvent) {
        this.viewZoomEnabled = notHandleEvent;
        playbackView.enableViewZoom(viewZoomEnabled);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            cleanUp();
        } finally {
            super.finalize();
        }
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public T getExtVirtualView() {
        return (T) extView;
    }

    /**
     * for developers
     *
     * @return internal view
     */
    public final EnhancePlaybackView getInternalView() {
        return playbackView;
    }

    public Point getPosition() {
        return playbackView.getPosition();
    }

    public float getPreviewAspectRatio() {
        return previewAspectRatio;
    }

    public int getPreviewHeight() {
        return playbackView.getVideoHeight();
    }

    public int getPreviewMaxWH() {
        if (previewMaxWH > 0) {
            return previewMaxWH;
        }
        return 1280;
    }

    public int getPreviewWidth() {
        return playbackView.getVideoWidth();
    }

    public float getScale() {
        return scale;
    }

    public BaseVirtual.Size getVirtualViewSize() {
        return new BaseVirtual.Size(playbackView.getEditorViewSize());
    }

    @Deprecated
    public FrameLayout getWordLayout() {
        return wordLayout;
    }

    public boolean isBuilt() {
        return playbackView.isBuilt();
    }

    public boolean isEnableViewBGHolder() {
        return viewBGHolderEnabled;
    }

    public boolean isViewZoomEnabled() {
        return viewZoomEnabled;
    }

    @Override
    public void refresh() {
        playbackView.refresh();
    }

    /**
     * Returns the handle the playback view assigns to the filter; filter must not be null.
     */
    public int registerCustomFilter(VisualCustomFilter filter) {
        return playbackView.registerCustomFilter(filter.getFilterInternl());
    }

    public void reset() {
        playbackView.reset();
        extView.reset();
    }

    public void resetPositionAndScale() {
        scale = 1.0f;
        playbackView.resetPositionAndScale();
    }

    /**
     * The field is stored even for null or an unmatched mode, and in that case the playback view
     * keeps its previous layout mode; the modes map to 0 for ignore, 1 for keep and 2 for
     * keep-expanding.
     */
    public void setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitMode) {

        Log.i("AlvaZa(BaseVirtualView)", "AspectRatioFitMode :" + (aspectRatioFitMode != null ? aspectRatioFitMode : "null"));
        this.aspectRatioFitMode = aspectRatioFitMode;
        if (aspectRatioFitMode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            playbackView.setLayoutMode(0);
        } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            playbackView.setLayoutMode(1);
        } else if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            playbackView.setLayoutMode(2);
        }
    }

    /**
     * Overridden so the colour reaches the playback surface and is remembered for
     * getBackgroundColor.
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundColor = color;
        playbackView.setBackgroundColor(color);
    }

    /**
     * 设置回调处理INFO的type
     *
     * @param l
     */
    public void setOnInfoListener(final PlayerControl.OnInfoListener l) {
        // The wrapper drops the editor argument, so callers see only what, extra and obj; null
        // clears the listener.
        if (l == null) {
            playbackView.setOnInfoListener(null);
        } else
            playbackView.setOnInfoListener((mp, what, extra, obj) -> dispatchInfo(l, mp, what, extra, obj));

    }

    /**
     * @param scale 设置缩放等级，针对预览画面
     * @param x     左上角坐标
     * @param y     左上角坐标
     */
    public void setPositionAndScale(int x, int y, float scale) {
        // Only the scale is kept here; x and y go straight to the playback view, and getPosition
        // reads them back from it.
        this.scale = scale;
        playbackView.setPositionAndScale(x, y, scale);
    }

    public void setPreviewAspectRatio(float previewAspectRatio) {
        // Passes 0 as the maximum, which clears previewMaxWH but leaves the playback view's own
        // maximum as it was.
        setPreviewAspectRatio(0, previewAspectRatio);
    }

    /**
     * 设置预览帧率；
     *
     * @param i setFrameRate of preview
     */
    public void setPreviewFrameRate(int i) {
        // Clamped to 0..30, e.g. 45 becomes 30 and -5 becomes 0.
        playbackView.setPreviewFrameRate(Math.min(30, Math.max(
                0, i)));
    }

    /**
     * 设置整个View的背景颜色；
     *
     * @param color color of Background for preview-view.
     */
    public void setViewBackgroundColor(int color) {
        playbackView.setViewBackgroundColor(color);
    }

    public void setZOrder(boolean ontop, boolean mediaOverlay) {
        setZOrderOnTop(ontop);
        setZOrderMediaOverlay(mediaOverlay);

    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        playbackView.setZOrderMediaOverlay(isMediaOverlay);
    }

    public void setZOrderOnTop(boolean b) {
        playbackView.setZOrderOnTop(b);
    }

    /**
     * Walks the overlay children from last to first so that removing one does not shift those not
     * yet visited. A caption tag whose inclusive range excludes timeline only leaves edit mode and
     * stays: a caption spanning 2 to 5 at timeline 6 quits, while at 5 it is kept. Children
     * without a caption tag are removed.
     */
    protected void removeCaptionsOutsideTime(float timeline) {
        View childView;
        Object tag;
        CaptionObject c;
        for (int i = wordLayout.getChildCount() - 1; i >= 0; i--) {
            childView = wordLayout.getChildAt(i);
            if (childView != null) {
                tag = childView.getTag();
                if (tag instanceof CaptionObject) {
                    c = (CaptionObject) tag;
                    if (!(c.getTimelineStart() <= timeline) || !(timeline <= c.getTimelineEnd())) {
                        // quit caption internal edit mode
                        c.quitEditCaptionMode(false, false);
                    }
                } else {
                    wordLayout.removeView(childView);
                }
            }
        }
    }

    /**
     * @param previewAspectRatio 设置预览宽高比 <br>
     *                           set previewAspectRatio .
     */
    public void setPreviewAspectRatio(int previewMaxWH, float previewAspectRatio) {
        LogUtil.i("AlvaZa(BaseVirtualView)", "setPreviewAspectRatio:" + previewAspectRatio + " " + previewMaxWH);
        // The maximum is capped and applied only when positive, e.g. 8000 stores and applies 4096,
        // while 0 stores 0 and leaves the playback view's maximum untouched.
        this.previewMaxWH = Math.min(previewMaxWH, 4096);
        playbackView.setFixedAspectRatio(previewAspectRatio);
        if (this.previewMaxWH > 0) {
            playbackView.setMaximumWH(this.previewMaxWH);
        }
        this.previewAspectRatio = previewAspectRatio;
    }

    /**
     * Only two callbacks do work: onRendererReady attaches the shared frame-shot listener to each
     * renderer, and getFrameShotRequest reports 1 while a shot is pending and 0 otherwise.
     */
    private void setupRendererStateListener() {
        playbackView.setRendererStateListener(new SurfaceRenderer.RendererStateListener() {
            @Override
            public void onRendererCreated(SurfaceRenderer renderer) {
            }

            @Override
            public void onRendererReady(SurfaceRenderer renderer) {
                renderer.setFrameShotListener(frameShotListener);
            }

            @Override
            public int getFrameShotRequest(SurfaceRenderer renderer) {
                synchronized (frameShotLock) {
                    return frameShotPending ? 1 : 0;
                }
            }

            @Override
            public void onFrameDrawn(SurfaceRenderer renderer, long timeUs) {
            }

            @Override
            public void onSizeChanged(SurfaceRenderer renderer, int w, int h) {
            }
        });
    }

    /**
     * Hook that does nothing by default; it is called on a pool thread, not the UI thread.
     */
    public void onFrameShot(Bitmap bitmap) {
    }

    void releaseExtView() {
        extView.release();
    }

    boolean applyModel(VisualM model, boolean replace) {
        return extView.applyModel(model, replace);
    }

    boolean applyTransition(VisualM src, VisualM dst, boolean replace, boolean replaceTransition) {
        return extView.applyTransition(src, dst, replace, replaceTransition);
    }

    /**
     * Sets maximum size, aspect ratio and square crop directly on the playback view; unlike
     * setPreviewAspectRatio it does not update previewMaxWH or previewAspectRatio, so their
     * getters do not reflect it.
     */
    void configureSurface(int maximumWH, float aspectRatio, boolean cropToSquare) {
        playbackView.setMaximumWH(maximumWH);
        playbackView.setFixedAspectRatio(aspectRatio);
        playbackView.setCalcSquare(cropToSquare);
    }

    /**
     * Drops the editor argument and returns the listener's result unchanged.
     */
    private static boolean dispatchInfo(PlayerControl.OnInfoListener l, EnhanceVideoEditor mp, int what, int extra, Object obj) {
        return l.onInfo(what, extra, obj);
    }

}
