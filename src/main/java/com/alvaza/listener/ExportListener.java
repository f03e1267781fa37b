package com.alvaza.listener;

/**
 * Progress and end of an export.
 */
public interface ExportListener {
    void onExportStart();

    /**
     * @return false to cancel the export
     */
    boolean onExporting(int current, int total);

    void onExportEnd(int result, int extra, String info);
}
