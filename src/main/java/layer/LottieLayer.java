/*
 * One parsed layer of a Lottie animation, held as a set of references: its name, the id it draws,
 * its kind, its owning composition, its timing, its visibility keyframes and its animated
 * transform. Lists and nested objects are kept as passed in, so the layer shares them with
 * whatever built it. Transform groups the animated properties, and AnimatedValue wraps the
 * keyframe list of one property.
 */
package layer;

import java.util.List;

import animation.LottieComposition;
import keyframe.KeyFrame;
import text.TextSource;

/**
 * A layer of a Lottie animation. In and out points and the start time are fractions of the
 * composition's length; the layer's own keyframes hold its visibility (value 1 while shown).
 */
public class LottieLayer {
    /**
     * Only precomposition and image layers are told apart; every other kind is UNKNOWN.
     */
    public enum LayerType {
        PRE_COMP,
        IMAGE,
        UNKNOWN
    }

    private final String name;
    private final String refId;
    private final LayerType layerType;
    private final LottieComposition composition;
    /**
     * inPoint, outPoint and startTime are fractions of the composition's length. On a 4-second
     * composition, an inPoint of 0.25 means 1 second.
     */
    private final float inPoint;
    private final float outPoint;
    private final float startTime;
    /**
     * Visibility keyframes: a value of 1 means the layer is shown over that keyframe's frame
     * range.
     */
    private final List<KeyFrame> keyFrames;
    private final Transform transform;

    /**
     * Stores every argument as given, with no copying and no null checks.
     */
    public LottieLayer(String name, String refId, LayerType layerType, LottieComposition composition,
                       float inPoint, float outPoint, float startTime, List<KeyFrame> keyFrames,
                       Transform transform) {
        this.name = name;
        this.refId = refId;
        this.layerType = layerType;
        this.composition = composition;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
        this.startTime = startTime;
        this.keyFrames = keyFrames;
        this.transform = transform;
    }

    public String getName() {
        return name;
    }

    public String getRefId() {
        return refId;
    }

    public LayerType getLayerType() {
        return layerType;
    }

    public LottieComposition getComposition() {
        return composition;
    }

    public float getInPoint() {
        return inPoint;
    }

    public float getOutPoint() {
        return outPoint;
    }

    public float getStartTime() {
        return startTime;
    }

    public List<KeyFrame> getKeyFrames() {
        // Returns the stored list itself, not a copy.
        return keyFrames;
    }

    public Transform getTransform() {
        return transform;
    }

    /**
     * The animated properties of a layer. Scale, opacity and text may be null.
     */
    public static class Transform {
        private final AnimatedValue anchor;
        private final AnimatedValue position;
        private final AnimatedValue scale;
        private final AnimatedValue opacity;
        private final TextSource text;

        /**
         * Keeps the references given; callers must check scale, opacity and text before use.
         */
        public Transform(AnimatedValue anchor, AnimatedValue position, AnimatedValue scale,
                         AnimatedValue opacity, TextSource text) {
            this.anchor = anchor;
            this.position = position;
            this.scale = scale;
            this.opacity = opacity;
            this.text = text;
        }

        public AnimatedValue getAnchor() {
            return anchor;
        }

        public AnimatedValue getPosition() {
            return position;
        }

        public AnimatedValue getScale() {
            return scale;
        }

        public AnimatedValue getOpacity() {
            return opacity;
        }

        public TextSource getText() {
            return text;
        }
    }

    /**
     * A property given by keyframes; a still value has none.
     */
    public static class AnimatedValue {
        private final List<KeyFrame> keys;

        /**
         * Keeps the list as passed; getKeys returns that same list.
         */
        public AnimatedValue(List<KeyFrame> keys) {
            this.keys = keys;
        }

        public List<KeyFrame> getKeys() {
            return keys;
        }
    }
}
