package com.alvaza.models;

import com.alvaza.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

/**
 * A run of media on the video timeline, with the transition that leads into the next scene.
 */
public class Scene {
    private final List<MediaObject> mediaList = new ArrayList<>();
    private final List aeFragments = new ArrayList();
    private PermutationMode permutationMode = PermutationMode.LINEAR_MODE;
    private Transition transition;

    /**
     * Adds the media read from the given path and returns it.
     *
     * @throws InvalidArgumentException when the file can't be read as a picture or a video
     */
    public MediaObject addMedia(String mediaPath) throws InvalidArgumentException {
        MediaObject mediaObject = new MediaObject(mediaPath);
        mediaList.add(mediaObject);
        return mediaObject;
    }

    /**
     * @throws InvalidArgumentException when the media is null
     */
    public Scene addMedia(MediaObject mediaObject) throws InvalidArgumentException {
        if (mediaObject == null) {
            throw new InvalidArgumentException("MediaObject is null.");
        }
        mediaList.add(mediaObject);
        return this;
    }

    /**
     * The live list of media, in timeline order.
     */
    public List<MediaObject> getAllMedia() {
        return mediaList;
    }

    /**
     * The AE fragments laid over this scene.
     */
    public List getAllAEFragmentList() {
        return aeFragments;
    }

    public PermutationMode getPermutationMode() {
        return permutationMode;
    }

    public Transition getTransition() {
        return transition;
    }

    /**
     * In seconds: the sum of the media durations when they play one after another, the longest
     * one when they play together.
     */
    public float getDuration() {
        float duration = 0;
        for (MediaObject mediaObject : mediaList) {
            if (permutationMode == PermutationMode.COMBINATION_MODE) {
                duration = Math.max(duration, mediaObject.getDuration());
            } else {
                duration += mediaObject.getDuration();
            }
        }
        return duration;
    }

    /**
     * The aspect ratio the scene is shown with: that of its first media, 0 while it has none.
     */
    public float getDisAspectRatio() {
        return mediaList.isEmpty() ? 0 : mediaList.get(0).getDisAspectRatio(0);
    }

    /**
     * A scene with copies of the media and the transition.
     */
    public Scene copy() {
        Scene scene = new Scene();
        for (MediaObject mediaObject : mediaList) {
            scene.mediaList.add(mediaObject.copy());
        }
        scene.aeFragments.addAll(aeFragments);
        scene.permutationMode = permutationMode;
        scene.transition = transition == null ? null : transition.copy();
        return scene;
    }
}
