package app.theme;

import com.alvaza.internal.editor.utils.EditorUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import theme.MVInfoImpl;

/**
 * Loads MV packages. An unpacked MV is a directory that holds its AE animation as a Lottie JSON
 * file (name "nm", frame rate "fr", in and out frames "ip" and "op"), its music as an audio file
 * and the resources the animation's layers take.
 */
public final class MvManager {
    private static final MvManager INSTANCE = new MvManager();

    private MvManager() {
    }

    public static MvManager getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the MV in the directory into the theme and describes it in the info.
     */
    public void registerElements(EffectTimeline theme, MVInfoImpl info, String directory) throws IOException, JSONException {
        load(theme, directory);
        info.setName(theme.getName());
        info.setTheme(theme);
    }

    /**
     * Loads the MV in the directory into the theme.
     */
    public void registerTheme(EffectTimeline theme, String directory) throws IOException, JSONException {
        load(theme, directory);
    }

    private void load(EffectTimeline theme, String directory) throws IOException, JSONException {
        File dir = new File(directory);
        if (!dir.isDirectory()) {
            throw new IOException("Not an MV directory: " + directory);
        }
        theme.setDirectory(directory);
        theme.setName(dir.getName());
        load(theme, dir);
    }

    private void load(EffectTimeline theme, File dir) throws IOException, JSONException {
        File[] files = dir.listFiles();
        Arrays.sort(files);
        for (File file : files) {
            String path = file.getAbsolutePath();
            if (file.isDirectory()) {
                load(theme, file);
            } else if (path.toLowerCase().endsWith(".json") && theme.getPath() == null) {
                JSONObject animation = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
                theme.setPath(path);
                theme.setName(animation.optString("nm", theme.getName()));
                double frameRate = animation.optDouble("fr", 0);
                if (frameRate > 0) {
                    theme.setFrameRate((int) Math.round(frameRate));
                    theme.setTimes((int) Math.round(animation.optDouble("ip", 0) * 1000 / frameRate),
                            (int) Math.round(animation.optDouble("op", 0) * 1000 / frameRate));
                }
            } else if (EditorUtils.getMimeType(path).startsWith("audio") && theme.getMusic() == null) {
                theme.setMusic(path);
            } else {
                theme.getResourceNames().add(path);
            }
        }
    }
}
