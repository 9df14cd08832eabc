package binding;

import com.alvaza.internal.editor.EditorView;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.VideoObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The scenes of a video and what a build made from them: the video layers that carry the scenes'
 * own sound, the drawing overlay, the video's filters and the editor the build is shown in.
 */
public class DrawBindingHost extends ext.PipEditor {
    private final List<VideoObject> videoObjects = new ArrayList<>();
    private List filters = new ArrayList();
    private CustomDrawM customDraw;
    private EditorView editor;

    /**
     * The video layers built from the scenes' media that carry sound.
     */
    public List<VideoObject> getVideoObjects() {
        return videoObjects;
    }

    public void bindEditor(EditorView editor) {
        this.editor = editor;
    }

    public void setCustomDraw(CustomDrawM customDraw) {
        this.customDraw = customDraw;
    }

    /**
     * The filter configs of the whole video.
     */
    public void setFilters(List filters) {
        this.filters = filters == null ? new ArrayList() : new ArrayList(filters);
    }

    /**
     * Sets how much of the scenes' own sound is mixed in, 0 to 100, on every video layer.
     */
    public void setOriginalMixFactor(int factor) {
        for (VideoObject videoObject : videoObjects) {
            videoObject.setAudioFactor(factor);
        }
    }

    /**
     * Sets the share of the sound of the video layers whose source is the given file.
     */
    public void setOriginalMixFactor(String path, int factor) {
        for (VideoObject videoObject : videoObjects) {
            if (path != null && path.equals(videoObject.getPath())) {
                videoObject.setAudioFactor(factor);
            }
        }
    }

    /**
     * Forgets what the last build made; the scenes stay.
     */
    public void resetHost() {
        videoObjects.clear();
        customDraw = null;
        editor = null;
    }
}
