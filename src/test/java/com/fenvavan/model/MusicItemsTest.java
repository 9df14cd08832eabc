/*
 * Checks MusicItems.loadMusicItems on a temporary folder tree, with a depth of 3 and the key
 * "Sounds" starting at the root. Each file covers one case: an audio file in a folder named by the
 * key, a text file, a name starting with a dot, a name that contains the key in another letter
 * case, a file in an unrelated folder, and a file deeper than the depth allows. The last step
 * shows that cancelling stops any scan.
 */
package com.fenvavan.model;

import static org.junit.Assert.assertEquals;

import com.fenvavan.entity.Audio;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MusicItemsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File file(String path) throws Exception {
        File f = new File(tmp.getRoot(), path);
        f.getParentFile().mkdirs();
        f.createNewFile();
        return f;
    }

    /**
     * A TreeSet makes the comparison independent of the order in which the scan finds the files.
     */
    private static TreeSet<String> names(List<Audio> audios) {
        TreeSet<String> names = new TreeSet<>();
        for (Audio audio : audios) {
            names.add(audio.getDisplay_name());
        }
        return names;
    }

    @Test
    public void finds_music_below_the_key_within_the_depth() throws Exception {
        file("Sounds/rec1.m4a");
        file("Sounds/notes.txt");
        file("Sounds/.hidden.mp3");
        file("Music/sounds_of_rain.MP3");
        file("Music/other.mp3");
        file("a/b/c/Sounds/too_deep.mp3");
        ArrayList<String> paths = new ArrayList<>(List.of(tmp.getRoot().getPath()));
        MusicItems items = new MusicItems(null);

        // Only rec1.m4a, in the Sounds folder, and sounds_of_rain.MP3, whose name matches the key
        // in another case and has an upper-case extension, are expected; notes.txt, .hidden.mp3,
        // other.mp3 and a/b/c/Sounds/too_deep.mp3 are left out.
        List<Audio> found = items.loadMusicItems(3, paths, "Sounds");
        assertEquals(new TreeSet<>(List.of("rec1.m4a", "sounds_of_rain.MP3")), names(found));
        for (Audio audio : found) {
            // For each file found, the URL equals the local path, and the display name is that
            // path's file name.
            assertEquals(audio.getLocalPath(), audio.getUrl());
            assertEquals(audio.getDisplay_name(), new File(audio.getUrl()).getName());
        }

        // After setIsCancel(true), a scan returns nothing, even with an empty key.
        items.setIsCancel(true);
        assertEquals(0, items.loadMusicItems(3, paths, "").size());
    }
}
