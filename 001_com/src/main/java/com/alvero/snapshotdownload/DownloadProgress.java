/*
 * Holds the counters and cancel flag for one download run. The copy loop adds bytes here and stops
 * when the return value is false. About every one percent of the total, a percentage update is
 * posted to the event dispatch thread, for a label that is held only weakly.
 */
package com.alvero.snapshotdownload;

import com.alvero.ak.allocation.ValueFormatter2;

import java.awt.EventQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;

/**
 * Tracks download progress and cancellation; updates the percentage label on the event dispatch thread.
 */
class DownloadProgress {
    @NotNull
    private final AtomicBoolean cancelled = new AtomicBoolean();
    @NotNull
    final String appName;
    private long totalSize;
    private long downloadedBytes;
    private long nextReportBytes;
    int snapshotCount = 1;
    WeakReference<JLabel> progressLabel = new WeakReference<>(null);

    public DownloadProgress(@NotNull String appName) {
        this.appName = appName;
    }

    public void cancel() {
        cancelled.set(true);
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
        // The report step is one percent of the total. Below 100 bytes it becomes 0, so every
        // chunk triggers a report.
        nextReportBytes = this.totalSize / 100;
    }

    public void increaseTotalSize(long totalSize) {
        if (totalSize > this.totalSize)
            setTotalSize(totalSize);
    }

    public boolean addDownloadedBytes(long count) {
        downloadedBytes += count;
        if (downloadedBytes >= nextReportBytes && totalSize > 0) {
            // The next report is scheduled relative to the bytes already read. Example: total 1000
            // and 25 bytes read gives a step of 10, so the next report waits until 35 bytes.
            nextReportBytes = downloadedBytes + totalSize / 100;
            int percent = ValueFormatter2.computeRatioPercent(downloadedBytes, totalSize, true);
            EventQueue.invokeLater(
                () -> {
                    JLabel label = progressLabel.get();
                    // The label is held weakly and is absent until a notification is shown, so
                    // updates are then dropped.
                    if (label != null)
                        label.setText(percent + "%");
                });
        }
        // Becomes false once cancel() has run, possibly from the event dispatch thread; the caller
        // aborts on that.
        return !cancelled.get();
    }
}
