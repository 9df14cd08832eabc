package com.alvaza.internal.editor;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.alvaza.internal.editor.modal.ShaderParams;

/**
 * The editor's playback surface. A player build renders to the view named by getViewId, the
 * last one created; 0 while none exists. The native renderer draws on it; this side keeps the
 * layout and preview settings it is given and works out the size the video is shown at (a plain
 * stand-in for the renderer's view).
 */
public class EnhancePlaybackView extends SurfaceView implements EditorView {
    private static int viewId;

    private int layoutMode = 1;
    private float fixedAspectRatio;
    private int maximumWH;
    private boolean calcSquare;
    private int previewFrameRate;
    private int swDecoderSize;
    private int viewBackgroundColor;
    private boolean viewZoom;
    private final Point position = new Point();
    private float scale = 1f;
    private boolean built;
    private OnInfoListener infoListener;
    private SurfaceRenderer.RendererStateListener rendererStateListener;
    private EnhanceVideoEditor.FrameDataListener frameDataListener;

    public EnhancePlaybackView(Context context, AttributeSet attrs, boolean transparent) {
        super(context, attrs);
        viewId = System.identityHashCode(this);
    }

    public static int getViewId() {
        return viewId;
    }

    /**
     * Info events of the player shown in this view.
     */
    public interface OnInfoListener {
        boolean onInfo(EnhanceVideoEditor editor, int what, int extra, Object obj);
    }

    public void setOnInfoListener(OnInfoListener listener) {
        infoListener = listener;
    }

    public void setRendererStateListener(SurfaceRenderer.RendererStateListener listener) {
        rendererStateListener = listener;
    }

    public void setAudioDataCallbackListener(EnhanceVideoEditor.FrameDataListener listener) {
        frameDataListener = listener;
    }

    /**
     * 0 stretches the video to the view, 1 fits it inside keeping its aspect ratio, 2 fills the
     * view keeping its aspect ratio.
     */
    public void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    /**
     * The aspect ratio the video is shown with; 0 or less takes the view's own.
     */
    public void setFixedAspectRatio(float aspectRatio) {
        fixedAspectRatio = aspectRatio;
    }

    /**
     * The longest side the preview is rendered at; 0 for the view's size.
     */
    public void setMaximumWH(int maximumWH) {
        this.maximumWH = maximumWH;
    }

    public void setCalcSquare(boolean calcSquare) {
        this.calcSquare = calcSquare;
    }

    public void setPreviewFrameRate(int frameRate) {
        previewFrameRate = frameRate;
    }

    /**
     * The largest picture area decoded in software.
     */
    public void setSWDecoderSize(int size) {
        swDecoderSize = size;
    }

    /**
     * The colour around the video inside the view.
     */
    public void setViewBackgroundColor(int color) {
        viewBackgroundColor = color;
    }

    public void enableViewZoom(boolean enabled) {
        viewZoom = enabled;
    }

    public void setPositionAndScale(int x, int y, float scale) {
        position.set(x, y);
        this.scale = scale;
    }

    public void resetPositionAndScale() {
        position.set(0, 0);
        scale = 1f;
    }

    public Point getPosition() {
        return new Point(position);
    }

    /**
     * The width of the video as shown: the view fitted to the fixed aspect ratio, limited to the
     * maximum side.
     */
    public int getVideoWidth() {
        return getEditorViewSize().width;
    }

    public int getVideoHeight() {
        return getEditorViewSize().height;
    }

    /**
     * The size the video is rendered at in this view.
     */
    public EnhanceVideoEditor.FrameSize getEditorViewSize() {
        int width = getWidth();
        int height = getHeight();
        if (fixedAspectRatio > 0 && width > 0 && height > 0) {
            if (width / (float) height > fixedAspectRatio) {
                width = Math.round(height * fixedAspectRatio);
            } else {
                height = Math.round(width / fixedAspectRatio);
            }
        }
        int max = Math.max(width, height);
        if (maximumWH > 0 && max > maximumWH) {
            width = Math.round(width * (float) maximumWH / max);
            height = Math.round(height * (float) maximumWH / max);
        }
        return new EnhanceVideoEditor.FrameSize(width, height);
    }

    /**
     * Registers a custom filter with the editor and gives its id.
     */
    public int registerCustomFilter(ShaderParams params) {
        return EnhanceVideoEditor.registerFilter(params);
    }

    /**
     * True once a video has been built for this view.
     */
    public boolean isBuilt() {
        return built;
    }

    /**
     * Marks that a video has been built for this view.
     */
    public void setBuilt(boolean built) {
        this.built = built;
    }

    /**
     * The renderer draws the next frame anew; nothing to keep here.
     */
    public void refresh() {
    }

    /**
     * Forgets the built video.
     */
    public void reset() {
        built = false;
    }

    /**
     * Forgets the built video and the listeners.
     */
    public void cleanUp() {
        reset();
        infoListener = null;
        rendererStateListener = null;
        frameDataListener = null;
    }
}
