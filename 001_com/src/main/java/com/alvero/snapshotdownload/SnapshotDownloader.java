/*
 * Copies remote snapshots from an agent into the local snapshot directory, showing an info
 * notification with a live percentage and a Cancel button while it runs. One snapshot goes through
 * downloadSnapshot, which hands the file to a SnapshotOpener. Several are copied one after another
 * under a single shared DownloadProgress, then a completion notice is shown. Both paths move their
 * completion onto the event dispatch thread. There, handleDownloadResult hides the progress
 * notification and reports any failure.
 */
package com.alvero.snapshotdownload;

import com.alvero.actions.OpenSnapshotAction;
import com.alvero.control.AgentClient;
import com.alvero.di.AppComponent2;
import com.alvero.executor.ConditionWaiter;
import com.alvero.reference.FilterSpec;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.Directories;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Position;
import com.alvero.ui.StateLabel;
import com.alvero.ui.Style;
import com.alvero.ak.notification.Level;
import com.alvero.ak.notification.Notification;
import com.alvero.ak.toolbar.SnapshotOpener;
import com.alvero.util2.FileFilterSelection;
import com.alvero.support.FileUtils;
import com.alvero.util2.log.Log;
import com.alvero.support.SnapshotFiles;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JLabel;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SnapshotDownloader {

    @NotNull
    private final AppComponent2 controller;

    public SnapshotDownloader(@NotNull AppComponent2 controller) {
        this.controller = controller;
    }

    /**
     * Opens its own connection from a copy of the client, closed on exit, and streams the remote
     * file into a new local file. The local name comes from the remote base name:
     * "C:\snaps\app.hprof" becomes "C:/snaps/app.hprof", giving name "app" and extension ".hprof";
     * a name with no dot gets ".snapshot". The file is recorded in filterSelection only after a
     * full copy, and without that record the finally block deletes the partial file.
     */
    @SneakyThrows
    @NotNull
    private File downloadSnapshotFile(@NotNull AgentClient agentClient, @NotNull String remoteSnapshotPath,
            @NotNull FilterSpec environment, @NotNull DownloadProgress progress) {
        FileFilterSelection<File> filterSelection = new FileFilterSelection<>();
        try (AgentClient agentClient2 = agentClient.copy().connect()) {
            String normalizedPath = remoteSnapshotPath.replace('\\', '/');
            String baseFileName = normalizedPath.substring(normalizedPath.lastIndexOf('/') + 1);
            String name;
            String extension;
            int extensionIdx = baseFileName.lastIndexOf('.');
            if (extensionIdx != -1) {
                name = baseFileName.substring(0, extensionIdx);
                extension = baseFileName.substring(extensionIdx);
            } else {
                name = baseFileName;
                extension = ".snapshot";
            }

            final GetAgentInfoResponse agentInfo = agentClient2.getAgentInfo();
            final File dir = Directories.getSnapshotDirectory();
            final File localFile = SnapshotFiles.createSnapshotFile(
                    name, dir, agentInfo.getAppName(), agentInfo.getPid(), extension);
            try (BufferedOutputStream localOut = new BufferedOutputStream(new FileOutputStream(localFile))) {
                agentClient2.downloadSnapshot(remoteSnapshotPath, download -> {
                    // Only raises the total. Alone, it starts at 0 and takes this file's length;
                    // in the batch path, the precomputed sum normally stays.
                    progress.increaseTotalSize(download.getFileLength());
                    byte[] buffer = new byte[10240];
                    try {
                        while (true) {
                            int count = download.stream.read(buffer);
                            if (count == -1)
                                break;
                            localOut.write(buffer, 0, count);
                            // A false return means Cancel was pressed. The connection is aborted
                            // and the CancellationException leaves the callback, so nothing is
                            // registered and the partial file is deleted.
                            if (!progress.addDownloadedBytes(count)) {
                                // Canceled
                                download.connection.abort();
                                throw new CancellationException();
                            }
                        }
                    } catch (IOException e) {
                        // The callback cannot throw checked exceptions, so the IOException is
                        // wrapped; unwrapException removes the wrapper later.
                        throw new CompletionException(e);
                    }
                    // Runs only after the stream reaches end of data, so only complete files are
                    // registered and returned.
                    controller.getSessionRegistry().register(FileUtils.canonicalPath(localFile), environment);
                    filterSelection.set(localFile);
                });
            } finally {
                // Remove the partial file if the download did not complete
                if (filterSelection.peek() == null)
                    FileUtils.delete(localFile);
            }
        }
        return filterSelection.get();
    }

    /**
     * Builds a panel with the title text, a percentage label and a Cancel button, and shows it. It
     * stores the label in progress, so callers must call this before starting the download for
     * updates to appear.
     */
    @NotNull
    private Notification showProgressNotification(@NotNull DownloadProgress progress) {
        StateLabel label = new StateLabel();
        label.appendText("Downloading ");
        label.appendStyled(progress.appName, Style.BOLD_TEXT);
        label.appendText(progress.snapshotCount > 1 ? " snapshots" : " snapshot")
                .appendText("...");

        GridBuilder builder = new GridBuilder(2);
        builder.add(label)
                .gapAfter(Dimens.scaled(1.0));

        final JLabel progressLabel = ComponentUtils.createLabel("0%");
        // Fixes the label's preferred width, so it no longer depends on whether the text reads
        // "0%" or "100%".
        progressLabel.setPreferredSize(new Dimension(Dimens.scaled(3.0), progressLabel.getPreferredSize().height));

        progress.progressLabel = new WeakReference<>(progressLabel);
        builder.add(progressLabel);

        JButton cancelButton = ComponentUtils.createButton("Cancel");
        // Cancel only sets the flag; the copy loop sees it after its next chunk.
        cancelButton.addActionListener(e -> progress.cancel());
        builder.add(cancelButton)
                .span(2)
                .anchor(Position.EAST)
                .leftGap(Dimens.scaled(1.5));

        final Notification notification = new Notification(Level.INFO);
        notification.setPanel(builder.buildOpaque());
        controller.getTaskRunner().showNotification(notification);
        return notification;
    }

    /**
     * Single-snapshot path. On success it marks the opener as downloaded and passes the local file
     * to it.
     */
    public void downloadSnapshot(@NotNull SnapshotOpener opener, @NotNull String remoteSnapshotPath) {
        AgentClient agentClient = opener.agentInfo;
        DownloadProgress progress = new DownloadProgress(agentClient.getAgentInfo().getAppName());
        Notification notification = showProgressNotification(progress);
        // The empty async stage exists only to carry completion through EventQueue.invokeLater, so
        // the next stage runs on the event dispatch thread.
        ConditionWaiter.submitOnce(() ->
                downloadSnapshotFile(agentClient, remoteSnapshotPath, opener.environment, progress))
                .whenCompleteAsync((v, ex) -> { /* continue on the event dispatch thread */ }, EventQueue::invokeLater)
                .whenComplete((snapshotFile, ex) -> {
                    handleDownloadResult(notification, ex, agentClient);
                    if (ex == null) {
                        opener.downloaded = true;
                        opener.handleSnapshotFile(snapshotFile);
                    }
                });
    }

    /**
     * Strips CompletionException and ExecutionException layers recursively while a cause exists.
     * Example: CompletionException(ExecutionException(IOException)) yields the IOException.
     */
    @NotNull
    private static Throwable unwrapException(@NotNull Throwable ex) {
        if ((ex instanceof CompletionException || ex instanceof ExecutionException) && ex.getCause() != null)
            return unwrapException(ex.getCause());
        return ex;
    }

    /**
     * Hides the progress notification in every case. Cancellation is only logged, and any other
     * failure is logged and shown as a danger notification naming the app.
     */
    private void handleDownloadResult(@NotNull Notification notification, @Nullable Throwable ex,
            @NotNull AgentClient agentClient) {
        controller.getTaskRunner().hideNotification(notification);

        if (ex == null)
            return;
        ex = unwrapException(ex);
        if (ex instanceof CancellationException) {
            Log.info("Download cancelled");
            return;
        }

        Log.error(ex);
        String appName = agentClient.getAgentInfo().getAppName();
        Notification errorNotification = new Notification(Level.DANGER);
        errorNotification.setMessage("Failed to download <b>" + appName + "</b> snapshot.");
        controller.getTaskRunner().showNotification(errorNotification);
    }

    /**
     * A list of one goes through the single path, so that file is opened. Any other size,
     * including empty, downloads sequentially under one notification. The first failure or a
     * cancel stops the loop.
     */
    public void downloadSnapshots(@NotNull AgentClient agentClient, @NotNull List<? extends ProtoDownloadableSnapshot> snapshots,
            @NotNull FilterSpec environment) {
        final int size = snapshots.size();
        if (size == 1) {
            final ProtoDownloadableSnapshot snapshot = snapshots.get(0);
            downloadSnapshot(new SnapshotOpener(controller, agentClient, environment),
                    snapshot.getSnapshotPath());
            return;
        }

        DownloadProgress progress = new DownloadProgress(agentClient.getAgentInfo().getAppName());
        progress.snapshotCount = size;
        Notification notification = showProgressNotification(progress);

        ConditionWaiter.runOnce(() -> {
            long totalSnapshotSize = 0;
            for (ProtoDownloadableSnapshot snapshot : snapshots)
                totalSnapshotSize += snapshot.getSnapshotFileSize();
            // Summing sizes before starting makes the percentage span all files rather than
            // resetting per file.
            progress.setTotalSize(totalSnapshotSize);

            for (ProtoDownloadableSnapshot snapshot : snapshots)
                downloadSnapshotFile(agentClient, snapshot.getSnapshotPath(), environment, progress);
        }).whenCompleteAsync((v, ex) -> { /* continue on the event dispatch thread */ }, EventQueue::invokeLater)
           .whenComplete((v, ex) -> {
               handleDownloadResult(notification, ex, agentClient);
               if (ex == null) {
                   // The batch path opens nothing; it offers a button that opens the snapshot
                   // dialog instead.
                   showDownloadedNotification(agentClient);
               }
           });
    }

    private void showDownloadedNotification(@NotNull AgentClient agentClient) {
        Notification downloadCompleteNotification = new Notification(Level.INFO);
        StateLabel statusLabel = new StateLabel();
        statusLabel.appendStyled(agentClient.getAgentInfo().getAppName(), Style.BOLD_TEXT);
        statusLabel.appendText(" snapshots have been downloaded.");
        GridBuilder builder = new GridBuilder(1);
        builder.add(statusLabel);

        final JButton openSnapshotsButton = ComponentUtils.createButton("Open snapshots...");
        // Hides this notice before showing the open dialog, so the button acts once.
        openSnapshotsButton.addActionListener(e -> {
            controller.getTaskRunner().hideNotification(downloadCompleteNotification);
            new OpenSnapshotAction(controller).showOpenDialog();
        });
        builder.add(openSnapshotsButton)
                .anchor(Position.EAST)
                .leftGap(Dimens.scaled(1.5));
        downloadCompleteNotification.setPanel(builder.buildOpaque());
        controller.getTaskRunner().showNotification(downloadCompleteNotification);
    }
}
