/*
 * An export reports its progress through these three callbacks. Returning false from onExporting
 * asks the export to stop.
 */
package com.alvaza.listener;

/**
 * Export progress of VirtualAudio and VirtualVideo.
 */
public interface ExportListener {
    void onExportStart();

    /**
     * @return false to cancel the export
     */
    boolean onExporting(int progress, int max);

    /**
     * @param result 0 or above on success, else the SDK's error code (-401 when the licence refuses)
     */
    void onExportEnd(int result, int extra, String info);
}
