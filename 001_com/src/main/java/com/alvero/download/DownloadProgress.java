/*
 * Counts bytes for one or more snapshot downloads, limits label updates to about one per percent,
 * and carries a cancel flag. The download thread reports bytes and polls the flag through
 * recordBytesRead, while the UI side sets the label reference and calls cancel.
 */
package com.alvero.download;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.NotNull;

import java.awt.EventQueue;
import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JLabel;

class DownloadProgress {

    private long totalBytes;
    private long bytesRead;
    private long nextUpdateThreshold;

    @NotNull private final AtomicBoolean cancelled = new AtomicBoolean();

    int snapshotCount = 1;
    @NotNull final String appName;
    /**
     * Held weakly so progress does not keep a discarded label alive; updates to a cleared
     * reference do nothing.
     */
    WeakReference<JLabel> progressLabel = new WeakReference<>(null);

    public DownloadProgress(@NotNull String appName) {
        this.appName = appName;
    }

    public void cancel() {
        cancelled.set(true);
    }


    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
        nextUpdateThreshold = this.totalBytes / 100; // update the label about once per percent
    }

    public void growTotalBytes(long totalBytes) {
        // Only grows: a multi-download keeps its preset sum, while a single download starts at 0
        // and takes the file length.
        if (totalBytes > this.totalBytes) {
            setTotalBytes(totalBytes);
        }
    }


    public boolean recordBytesRead(long bytesRead) {
        this.bytesRead += bytesRead;
        // With a total of 1,000,000 the step is 10,000; at 10,240 bytes read the label updates and
        // the next threshold becomes 20,240. A zero total never updates.
        if (this.bytesRead >= nextUpdateThreshold && totalBytes > 0) {
            this.nextUpdateThreshold = this.bytesRead + totalBytes / 100;
            int percent = TimeLabels.percentOf(this.bytesRead, totalBytes, true);
            EventQueue.invokeLater(() -> {
                JLabel ref = progressLabel.get();
                if (ref != null) {
                    ref.setText(percent + "%");
                }
            });
        }
        // Tells the caller whether to keep reading: false once cancel has been called.
        return !cancelled.get();
    }


}
