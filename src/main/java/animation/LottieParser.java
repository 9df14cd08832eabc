/*
 * Turns a Lottie JSON stream into a LottieComposition in one pass. parse reads every byte, builds
 * the composition around empty layer, pre-composition and asset collections, then fills those
 * collections. Each asset that has its own "layers" becomes a pre-composition, built by
 * parseLayers; any other asset becomes a MediaItem. parseLayers builds each layer's visibility
 * keyframe and Transform, reading each property through value. Layer times are divided by the
 * composition's length, and every layer holds the composition, so the composition is created
 * before any layer. Failures are caught and returned inside a Result rather than thrown.
 */
package animation;

import android.graphics.Rect;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import keyframe.KeyFrame;
import layer.LottieLayer;
import text.TextDocumentSource;

/**
 * Reads a Lottie animation (JSON): its size ("w", "h"), frame range ("ip", "op") and rate ("fr"),
 * its image assets and pre-compositions ("assets"), and its layers with their transform ("ks")
 * and text ("t") keyframes.
 */
public final class LottieParser {
    private LottieParser() {
    }

    /**
     * What a parse gave: the composition, or null with the error.
     */
    public static class Result {
        private final LottieComposition result;
        private final Exception error;

        Result(LottieComposition result, Exception error) {
            this.result = result;
            this.error = error;
        }

        public LottieComposition getResult() {
            return result;
        }

        public Exception getError() {
            return error;
        }
    }

    /**
     * Reads the stream to its end; the caller closes it.
     */
    public static Result parse(InputStream json, String cacheKey) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read reports the end with -1, which stops the copy.
            for (int n; (n = json.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // All bytes are decoded as UTF-8 at once, so a multi-byte character split across two
            // buffer reads still decodes intact.
            JSONObject root = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            // A missing "ip" or "op" gives 0, and a missing "fr" gives 30 frames per second.
            float inFrame = (float) root.optDouble("ip", 0);
            float outFrame = (float) root.optDouble("op", 0);
            float frameRate = (float) root.optDouble("fr", 30);
            List layers = new ArrayList();
            Map precomps = new HashMap();
            Map assets = new HashMap();
            // The empty collections are filled below, and the composition sees those additions
            // through the same references. A missing "w" or "h" gives 0. The frame rate doubles as
            // the time scale, and the render type is always 0 here.
            LottieComposition composition = new LottieComposition(new Rect(0, 0, root.optInt("w"), root.optInt("h")),
                    inFrame, outFrame, frameRate, frameRate, layers, precomps, assets, 0);
            // Clamped to at least 1 so the layer fractions never divide by zero or by a negative
            // number. For example, ip 0 and op 90 give 90, while op equal to ip gives 1.
            float length = Math.max(outFrame - inFrame, 1);
            JSONArray assetArray = root.optJSONArray("assets");
            for (int i = 0; assetArray != null && i < assetArray.length(); i++) {
                JSONObject asset = assetArray.getJSONObject(i);
                String id = asset.optString("id");
                // Assets that have "layers" are pre-compositions keyed by their id; the rest are
                // images, with "u" as the folder prefix and "p" as the file name.
                if (asset.has("layers")) {
                    precomps.put(id, parseLayers(asset.getJSONArray("layers"), composition, length));
                } else {
                    assets.put(id, new MediaItem(id, asset.optString("u"), asset.optString("p"),
                            asset.optInt("w"), asset.optInt("h")));
                }
            }
            // A missing top-level "layers" array gives an empty list, because parseLayers
            // tolerates null.
            layers.addAll(parseLayers(root.optJSONArray("layers"), composition, length));
            return new Result(composition, null);
        } catch (IOException | RuntimeException | org.json.JSONException e) {
            return new Result(null, e);
        }
    }

    /**
     * Frames become fractions of the composition's length; a layer is shown (keyframe value 1)
     * from its in to its out frame.
     */
    private static List<LottieLayer> parseLayers(JSONArray array, LottieComposition composition,
                                                 float length) throws org.json.JSONException {
        List<LottieLayer> layers = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject layer = array.getJSONObject(i);
            // A missing "ty" gives -1, which becomes UNKNOWN, like every value other than 0 (a
            // pre-comp) and 2 (an image).
            int type = layer.optInt("ty", -1);
            float in = (float) layer.optDouble("ip", 0);
            float out = (float) layer.optDouble("op", 0);
            List<KeyFrame> visible = new ArrayList<>();
            // This keyframe keeps raw frame numbers, while the layer's own in, out and start below
            // become fractions.
            visible.add(new KeyFrame(1f, in, out));
            JSONObject ks = layer.optJSONObject("ks");
            JSONObject text = layer.optJSONObject("t");
            // The anchor ("a"), position ("p"), scale ("s") and opacity ("o") come from "ks". A
            // missing "ks" gives empty values. A text layer also gets the keyframes of its "d"
            // property.
            LottieLayer.Transform transform = new LottieLayer.Transform(value(ks, "a"), value(ks, "p"),
                    value(ks, "s"), value(ks, "o"), text == null ? null
                    : new TextDocumentSource(value(text, "d").getKeys()));
            // For example, ip 30, op 60 and st 0 in a 90-frame composition give 0.333, 0.667 and
            // 0. A missing "refId" gives null.
            layers.add(new LottieLayer(layer.optString("nm"), layer.optString("refId", null),
                    type == 0 ? LottieLayer.LayerType.PRE_COMP : type == 2 ? LottieLayer.LayerType.IMAGE
                            : LottieLayer.LayerType.UNKNOWN,
                    composition, in / length, out / length, (float) layer.optDouble("st", 0) / length,
                    visible, transform));
        }
        return layers;
    }

    /**
     * A property's keyframes ("k" as a list of {"t", "s"}), each up to the next one's frame; a
     * still value has none.
     */
    private static LottieLayer.AnimatedValue value(JSONObject owner, String name) throws org.json.JSONException {
        List<KeyFrame> keys = new ArrayList<>();
        JSONObject property = owner == null ? null : owner.optJSONObject(name);
        JSONArray frames = property == null ? null : property.optJSONArray("k");
        // Only a list whose first entry is an object counts as animated. A still value, such as a
        // number or a plain array like [0, 0], gives no keyframes.
        if (frames != null && frames.length() > 0 && frames.opt(0) instanceof JSONObject) {
            for (int i = 0; i < frames.length(); i++) {
                JSONObject frame = frames.getJSONObject(i);
                float start = (float) frame.optDouble("t", 0);
                // Each keyframe ends at the next one's "t", and the last ends where it starts. For
                // example, t 0, 10 and 20 give 0–10, 10–20 and 20–20. When the next keyframe has
                // no "t", this one ends at its own start.
                float end = i + 1 < frames.length() ? (float) frames.getJSONObject(i + 1).optDouble("t", start) : start;
                // "s" is kept as the raw JSON value, whether an array, an object or a number; it
                // is null when missing.
                keys.add(new KeyFrame(frame.opt("s"), start, end));
            }
        }
        return new LottieLayer.AnimatedValue(keys);
    }
}
