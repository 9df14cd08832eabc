/*
 * Holds a parsed animation's values exactly as the parser hands them over: bounds, frame range and
 * rate, top-level layers, pre-composition layers by ref id, and image assets by id. The
 * constructor keeps references to the given list and maps, so the parser can fill them after the
 * composition exists, and callers see everything it adds later. Only the end frame can change,
 * through setDuration, and both duration getters are derived from it.
 */
package animation;

import android.graphics.Rect;

import java.util.List;
import java.util.Map;

import layer.LottieLayer;

/**
 * A parsed Lottie animation: its size, frame range and rate, its top-level layers, the layers of
 * each pre-composition by ref id, and its image assets by id.
 */
public class LottieComposition {
    private final Rect bounds;
    private final float startFrame;
    /**
     * Not final, because setDuration moves the end while startFrame stays fixed.
     */
    private float endFrame;
    private final float frameRate;
    /**
     * The parser passes the frame rate here as well.
     */
    private final float timeScale;
    private final List layers;
    private final Map precomps;
    private final Map assets;
    private final int renderType;

    public LottieComposition(Rect bounds, float startFrame, float endFrame, float frameRate, float timeScale,
                             List layers, Map precomps, Map assets, int renderType) {
        this.bounds = bounds;
        this.startFrame = startFrame;
        this.endFrame = endFrame;
        this.frameRate = frameRate;
        this.timeScale = timeScale;
        this.layers = layers;
        this.precomps = precomps;
        this.assets = assets;
        this.renderType = renderType;
    }

    public Rect getBounds() {
        return bounds;
    }

    public float getDurationFrames() {
        return endFrame - startFrame;
    }

    /**
     * Sets the length in frames; the composition keeps its start frame.
     */
    public void setDuration(float frames) {
        endFrame = startFrame + frames;
    }

    /**
     * For example, frames 0 to 90 at 30 fps last 3000 ms.
     */
    public long getDurationMs() {
        // Division by a zero frame rate gives infinity, which the cast turns into Long.MAX_VALUE,
        // or NaN when the duration is also 0, which the cast turns into 0; other results are
        // truncated toward zero.
        return (long) (getDurationFrames() / frameRate * 1000);
    }

    public float getTimeScale() {
        return timeScale;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public List getLayers() {
        return layers;
    }

    /**
     * The layers of the pre-composition with this ref id, or null when there is none.
     */
    public List<LottieLayer> getLayersByRefId(String refId) {
        // Unchecked cast of the raw map's value; the parser only stores List<LottieLayer> values
        // under each id.
        return (List<LottieLayer>) precomps.get(refId);
    }

    public Map getAssetMap() {
        return assets;
    }

    public int getRenderType() {
        return renderType;
    }
}
