/*
 * Ties a FragmentInfoImpl to the MGroups and AudioObjects the editor builds for it. Both lists are
 * created empty with the node and returned live, so the editor fills them through the getters and
 * release empties them. setGroup holds a separate camera group. The frame size comes straight from
 * the template.
 */
package com.alvaza.models.internal;

import android.util.Size;

import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * An AE template placed on a timeline, with what the editor builds for it: the groups that show
 * the media put into the template's slots, and the sound of those media.
 */
public abstract class MediaNode extends FramedDrawTimeline implements Renderable {
    /**
     * The template this node shows.
     */
    public final FragmentInfoImpl info;
    protected MGroup group;
    /**
     * This list is never replaced, so references handed out by getGroupList stay valid across
     * release.
     */
    private final List<MGroup> groups = new ArrayList<>();
    private final List<AudioObject> audios = new ArrayList<>();

    protected MediaNode(FragmentInfoImpl info) {
        this.info = info;
    }

    public FragmentInfoImpl getFragmentInfo() {
        return info;
    }

    /**
     * The group a camera layer of the template is drawn into.
     */
    public void setGroup(MGroup group) {
        this.group = group;
    }

    public List<MGroup> getGroupList() {
        return groups;
    }

    public List<AudioObject> getAudioList() {
        return audios;
    }

    @Override
    public Size getFrameSize() {
        // Builds a new Size on every call from the template's current width and height.
        return new Size(info.getWidth(), info.getHeight());
    }

    /**
     * The template's own pictures come from a Lottie renderer that this build does not have, so
     * nothing is drawn here; the media in its slots are drawn by the editor through the groups.
     */
    @Override
    public void draw(Canvas canvas, float progress) {
    }

    /**
     * Releases the groups built for the template and forgets them and their sound.
     */
    public void release() {
        for (MGroup built : groups) {
            built.release();
        }
        // Each group is released before the list is cleared, so a second release call has nothing
        // left to release.
        groups.clear();
        audios.clear();
        group = null;
    }
}
