/*
 * Turns the chosen sort order into a Comparator over Audio. The order can be changed with
 * setSortMethog at any time. Each getComparator call builds a comparator for the order that is
 * current then, and a comparator already returned keeps its own order.
 */
package com.fenvavan.util;

import com.fenvavan.entity.Audio;

import java.util.Comparator;

/**
 * The orders of the audio lists: by name (A to Z, ignoring case), by size (smallest first) or by
 * date (newest first). Date is the order until another is set.
 */
public class FileSortHelper {
    public enum SortMethod {
        name, size, date
    }

    private SortMethod mSortMethod = SortMethod.date;

    public void setSortMethog(SortMethod sortMethod) {
        mSortMethod = sortMethod;
    }

    public Comparator<Audio> getComparator() {
        switch (mSortMethod) {
            case name:
                // Null names count as empty here, so they sort before every other name.
                return (a, b) -> text(a.getDisplay_name()).compareToIgnoreCase(text(b.getDisplay_name()));
            case size:
                return (a, b) -> Long.compare(a.getSize(), b.getSize());
            default:
                // Files of the file browser carry only their day (yyyy-MM-dd) in year; it orders
                // what the time leaves equal.
                return (a, b) -> {
                    // Comparing b with a gives newest first. The year text is compared in the same
                    // reversed way, which for yyyy-MM-dd text also puts later days first.
                    int byTime = Long.compare(b.getDateModified(), a.getDateModified());
                    return byTime != 0 ? byTime : text(b.getYear()).compareTo(text(a.getYear()));
                };
        }
    }

    /**
     * Keeps the comparators free of null checks.
     */
    private static String text(String s) {
        return s == null ? "" : s;
    }
}
