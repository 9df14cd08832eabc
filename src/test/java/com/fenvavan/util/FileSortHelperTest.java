/*
 * Sorts small lists of Audio with FileSortHelper's comparator and checks the order of display
 * names for sorting by name, by size and by date, including the method a new helper uses by
 * default. This test runs on plain JUnit without Robolectric.
 */
package com.fenvavan.util;

import static org.junit.Assert.assertEquals;

import com.fenvavan.entity.Audio;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class FileSortHelperTest {
    /**
     * Builds an Audio with the given name, size, modified time and day string; the local path is
     * "/m/" plus the name, and the other constructor arguments are fixed.
     */
    private static Audio audio(String name, long size, long modified, String day) {
        Audio audio = new Audio(0, name, null, null, "/m/" + name, name, day, null, size, null, 0, false, modified);
        return audio;
    }

    /**
     * A null method keeps the new helper's default order.
     */
    private static List<String> sorted(FileSortHelper.SortMethod method, Audio... audios) {
        FileSortHelper helper = new FileSortHelper();
        if (method != null) {
            helper.setSortMethog(method);
        }
        List<Audio> list = new ArrayList<>(Arrays.asList(audios));
        list.sort(helper.getComparator());
        List<String> names = new ArrayList<>();
        for (Audio a : list) {
            names.add(a.getDisplay_name());
        }
        return names;
    }

    @Test
    public void name_size_and_date_orders() {
        Audio b = audio("b.mp3", 300, 1000, null), a = audio("A.mp3", 200, 3000, null), c = audio("c.mp3", 100, 2000, null);
        // Name order ignores letter case, so "A.mp3" comes before "b.mp3".
        assertEquals(List.of("A.mp3", "b.mp3", "c.mp3"), sorted(FileSortHelper.SortMethod.name, b, a, c));
        // Size order is ascending (100, 200, 300). With no method given, the modified times 3000,
        // 2000 and 1000 put the newest first, giving A, c, b. For the two entries whose modified
        // time is 0, only the day strings decide, and 2024-02-01 comes before 2023-01-05.
        assertEquals(List.of("c.mp3", "A.mp3", "b.mp3"), sorted(FileSortHelper.SortMethod.size, b, a, c));
        // newest first, and date is the order of a new helper
        assertEquals(List.of("A.mp3", "c.mp3", "b.mp3"), sorted(null, b, a, c));
        // the file browser's entries carry only their day
        assertEquals(List.of("new", "old"), sorted(FileSortHelper.SortMethod.date,
                audio("old", 0, 0, "2023-01-05"), audio("new", 0, 0, "2024-02-01")));
    }
}
