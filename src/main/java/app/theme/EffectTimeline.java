/*
 * Holds one MV theme while MvManager fills it and hands fresh objects to each editor build.
 * Package-private setters take the animation path, music, frame rate and millisecond range found
 * while a directory is scanned, and loadTemplates adds visuals. getObjects then builds a new list
 * from this stored state: clones of the visuals and, if asked, the music file loaded as an
 * AudioObject at the given mix factor.
 */
package app.theme;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;

import java.util.ArrayList;
import java.util.List;

/**
 * The theme of an MV: its AE (Lottie) animation, the resources the animation's layers take, its
 * music and the visual objects laid over the video. Times are in milliseconds.
 */
public class EffectTimeline {
    private int id;
    private String name;
    private String directory;
    private String path;
    private String music;
    /**
     * Default used when the animation gives no positive frame rate, because MvManager only
     * overwrites it from a positive "fr".
     */
    private int frameRate = 30;
    private int startTime;
    private int endTime;
    /**
     * getResourceNames returns this list itself, so MvManager appends to it directly and callers
     * see later additions.
     */
    private final List<String> resourceNames = new ArrayList<>();
    private final List<M> visuals = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDirectory() {
        return directory;
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    /**
     * The AE animation file, or null.
     */
    public String getPath() {
        return path;
    }

    /**
     * MvManager takes a non-null path to mean the animation is already found and skips later JSON
     * files, so setting it early changes which file wins.
     */
    void setPath(String path) {
        this.path = path;
    }

    String getMusic() {
        return music;
    }

    void setMusic(String music) {
        this.music = music;
    }

    public int getFrameRate() {
        return frameRate;
    }

    void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    void setTimes(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    /**
     * Paths of the resource files the animation's layers are matched against by name.
     */
    public List<String> getResourceNames() {
        return resourceNames;
    }

    void addVisual(M visual) {
        visuals.add(visual);
    }

    /**
     * New objects for one build of the editor: copies of the visuals, and the music when asked
     * for, at the given mix factor. The music has no timeline range, so it is stretched over the
     * whole video.
     */
    public List<M> getObjects(boolean withVisuals, boolean withMusic, int musicMixFactor) {
        List<M> objects = new ArrayList<>();
        if (withVisuals) {
            for (M visual : visuals) {
                // Each build gets clones rather than the stored visuals themselves, and the stored
                // list is never handed out.
                objects.add(visual.clone());
            }
        }
        if (withMusic && music != null) {
            // A result that is not an AudioObject, null included, is dropped without notice, so
            // the list can lack music even when withMusic is true and music is set.
            M audio = EnhanceVideoEditor.loadMedia(null, music, true);
            if (audio instanceof AudioObject) {
                ((AudioObject) audio).setMixFactor(musicMixFactor);
                objects.add(audio);
            }
        }
        return objects;
    }
}
