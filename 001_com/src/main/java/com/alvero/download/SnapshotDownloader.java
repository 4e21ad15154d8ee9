/*
 * Downloads snapshot files from a profiled application's agent into the local snapshots directory,
 * with a progress toast that shows a percentage and a Cancel button. A single snapshot goes
 * through download(SnapshotHandler, path), which hands the saved file to the handler. Several go
 * through downloadAll, which fetches them one after another under one shared progress and then
 * offers to open them. Both run downloadSnapshot off the event dispatch thread and finish in
 * onDownloadFinished, which removes the progress toast and reports any error except cancellation.
 */
package com.alvero.download;

import com.alvero.actions.OpenSnapshotAction;
import com.alvero.ui.Anchor;
import com.alvero.ui.AppDirs;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextStyle;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.ag.log.Logger2;
import com.alvero.agent.session.AgentSession;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.config.MappingSource;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotFiles;
import com.alvero.support.TimerHolder;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastModel;
import com.alvero.ui.capture.SnapshotHandler;
import com.alvero.protocol.generated.GetAgentInfoResponse;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;

import lombok.SneakyThrows;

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

public final class SnapshotDownloader {

    @NotNull private final ServiceComponent session;

    public SnapshotDownloader(@NotNull ServiceComponent session) {
        this.session = session;
    }

    @NotNull
    @SneakyThrows
    private File downloadSnapshot(@NotNull AgentSession srcAgent,
                                  @NotNull String path,
                                  @NotNull MappingSource map,
                                  @NotNull DownloadProgress progress) {
        TimerHolder timer = new TimerHolder();
        try (AgentSession agent = srcAgent.copy().connect()) {
            // Backslashes are normalized so both path styles split the same way:
            // "C:\dumps\app.hprof" gives base "app" and extension ".hprof", while a name with no
            // dot gets ".snapshot".
            String normName = path.replace('\\', '/');

            String name = normName.substring(normName.lastIndexOf('/') + 1);
            int dot = name.lastIndexOf('.');
            String base;
            String ext;
            if (dot != -1) {
                base = name.substring(0, dot);
                ext = name.substring(dot);
            } else {
                base = name;
                ext = ".snapshot";
            }

            GetAgentInfoResponse info = agent.getAgentInfo();
            File toFile = SnapshotFiles.createSnapshotFile(base,
                    AppDirs.getSnapshotsDir(),
                    info.getAppName(),
                    info.getPid(),
                    ext);

            try (BufferedOutputStream fileStream = new BufferedOutputStream(new FileOutputStream(toFile))) {
                // Copies in 10 KB blocks and reports each block; an IOException is rethrown
                // unchecked as CompletionException, which unwrapCause later strips.
                agent.downloadSnapshot(path, file -> {
                    progress.growTotalBytes(file.getFileLength());
                    final int BLOCK_SIZE = 10 * 1024;
                    byte[] buffer = new byte[BLOCK_SIZE];
                    try {
                        int n;
                        while ((n = file.stream.read(buffer)) != -1) {
                            fileStream.write(buffer, 0, n);
                            if (!progress.recordBytesRead(n)) {
                                // The connection is aborted before throwing so the remote transfer
                                // stops too, and the partial file is removed below.
                                file.connection.abort();
                                throw new CancellationException();
                            }
                        }
                    } catch (IOException e) {
                        throw new CompletionException(e);
                    }
                    // The holder is set only after a full copy and registration, so it also marks
                    // success for the cleanup below.
                    session.getMappingRegistry().register(FileUtils.canonicalPathOf(toFile), map);
                    timer.set(toFile);
                });
            } finally {
                // incomplete
                if (timer.get() == null) {
                    FileUtils.delete(toFile);
                }
            }
        }
        return (File) timer.getNonNull();
    }

    @NotNull
    private ToastModel createProgressNotification(@NotNull DownloadProgress progress) {
        ClickableHoverPanel label = new ClickableHoverPanel();
        label.appendText("Downloading ");
        label.appendStyled(progress.appName, TextStyle.activeTab);

        String txt = progress.snapshotCount > 1 ? " snapshots" : " snapshot";
        label.appendText(txt).appendText("...");

        GridBuilder b = new GridBuilder(2);

        b.addComponent(label).insetRight(DpiScale.scaleToCellWidth(1.0));

        // A fixed width of three cells keeps the toast from resizing as the percentage text
        // changes.
        JLabel percentLabel = SwingUtils.createLabel("0%");
        Dimension pref = percentLabel.getPreferredSize();
        Dimension size = new Dimension(DpiScale.scaleToCellWidth(3.0), pref.height);
        percentLabel.setPreferredSize(size);
        // Handing the label to progress lets updates from the download thread reach it.
        progress.progressLabel = new WeakReference<>(percentLabel);
        b.addComponent(percentLabel);

        JButton cancel = SwingUtils.createPushButton("Cancel");
        // Cancel only sets a flag; the download stops after its next block.
        cancel.addActionListener(e -> progress.cancel());
        b.addComponent(cancel).colSpan(2).anchor(Anchor.EAST).insetLeft(DpiScale.scaleToCellWidth(1.5));
        ToastModel notification = new ToastModel(Severity.INFO);
        notification.setContent(b.createOpaquePanel());

        session.getDispatcher().show(notification);
        return notification;
    }

    /**
     * Downloads one snapshot under the handler's target mapping, and on success marks the handler
     * downloaded and passes it the file.
     */
    public void download(@NotNull SnapshotHandler sh, @NotNull String path) {
        AgentSession agent = sh.profiledApp;
        DownloadProgress progress = new DownloadProgress(agent.getAgentInfo().getAppName());
        ToastModel toast = createProgressNotification(progress);
        TaskExecutor.callOnce(() -> downloadSnapshot(agent, path, sh.snapshotTarget, progress))
                // continue on the event dispatch thread
                .whenCompleteAsync((__, err) -> {
                }, EventQueue::invokeLater)
                .whenComplete((file, err) -> {
                    onDownloadFinished(toast, err, agent);
                    if (err == null) {
                        sh.downloaded = true;
                        sh.onSnapshotSaved(file);
                    }
                });
    }

    /**
     * Strips nested wrappers recursively: CompletionException around ExecutionException around
     * IOException yields the IOException, and a wrapper without a cause is returned unchanged.
     */
    @NotNull
    private static Throwable unwrapCause(@NotNull Throwable e) {
        if ((e instanceof CompletionException || e instanceof ExecutionException) && e.getCause() != null) {
            return unwrapCause(e.getCause());
        }
        return e;
    }

    private void onDownloadFinished(@NotNull ToastModel progress, @Nullable2 Throwable err, @NotNull AgentSession agent) {
        session.getDispatcher().dismiss(progress);
        if (err != null) {
            err = unwrapCause(err);
            // Cancellation comes from the user's Cancel button, so it is only logged and shows no
            // error toast.
            if (err instanceof CancellationException) {
                Logger2.info("Download cancelled");
            } else {
                Logger2.error(err);
                String name = agent.getAgentInfo().getAppName();

                ToastModel errTip = new ToastModel(Severity.DANGER);
                errTip.setHtmlMessage("Failed to download <b>" + name + "</b> snapshot.");
                session.getDispatcher().show(errTip);
            }
        }
    }

    public void download(@NotNull AgentSession agent, @NotNull List<? extends ProtoDownloadableSnapshot> snapshots, @NotNull MappingSource map) {
        downloadAll(agent, snapshots, map);
    }

    public void downloadAll(@NotNull AgentSession agent, @NotNull List<? extends ProtoDownloadableSnapshot> snapshots, @NotNull MappingSource map) {
        // Exactly one snapshot takes the handler path; every other count uses a shared progress,
        // and an empty list fetches nothing yet still shows the completion notice.
        int n = snapshots.size();
        if (n == 1) {
            ProtoDownloadableSnapshot snapshot = snapshots.getFirst();
            SnapshotHandler handler = new SnapshotHandler(session, agent, map);
            download(handler, snapshot.getPath());
        } else {
            DownloadProgress progress = new DownloadProgress(agent.getAgentInfo().getAppName());
            progress.snapshotCount = n;
            ToastModel toast = createProgressNotification(progress);
            TaskExecutor.executeOnce(() -> {
                // The total is preset to the sum of the reported sizes so the percentage spans all
                // files, and growTotalBytes never lowers it.
                long totalSize = 0;
                for (ProtoDownloadableSnapshot snapshot : snapshots) {
                    totalSize += snapshot.getFileSize();
                }
                progress.setTotalBytes(totalSize);
                // Downloads run in order; an exception stops the loop, files already saved stay,
                // and only the current partial file is deleted.
                for (ProtoDownloadableSnapshot snapshot : snapshots) {
                    downloadSnapshot(agent, snapshot.getPath(), map, progress);
                }
            }).whenCompleteAsync((__, err) -> {
                }, EventQueue::invokeLater)
                    .whenComplete((r, err) -> {
                        onDownloadFinished(toast, err, agent);
                        if (err == null) {
                            showCompletionNotice(agent);
                        }
                    });
        }
    }

    private void showCompletionNotice(@NotNull AgentSession agent) {
        ToastModel notice = new ToastModel(Severity.INFO);

        ClickableHoverPanel label = new ClickableHoverPanel();
        label.appendStyled(agent.getAgentInfo().getAppName(), TextStyle.activeTab);
        label.appendText(" snapshots have been downloaded.");

        GridBuilder b = new GridBuilder(1);
        b.addComponent(label);
        JButton ok = SwingUtils.createPushButton("Open snapshots...");
        ok.addActionListener(e -> {
            // The notice is dismissed before the open dialog appears.
            session.getDispatcher().dismiss(notice);
            new OpenSnapshotAction(session).showOpenDialog();
        });
        b.addComponent(ok).anchor(Anchor.EAST).insetLeft(DpiScale.scaleToCellWidth(1.5));

        notice.setContent(b.createOpaquePanel());
        session.getDispatcher().show(notice);
    }
}
