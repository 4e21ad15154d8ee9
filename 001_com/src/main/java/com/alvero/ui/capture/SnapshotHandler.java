/*
 * Decides what happens to a new snapshot: register it, open or download it directly, or show a
 * toast asking the user first. onSnapshotSaved and onSnapshotReceived follow the open and download
 * settings, while handleCapturedSnapshot always builds a prompt for an auto-captured snapshot. The
 * public downloaded and autoCaptured flags change the prompt wording, whether the "always"
 * checkbox is shown and whether the toast is tagged with SYNC_TOKEN, so they have to be set before
 * a prompt method runs.
 */
package com.alvero.ui.capture;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import com.alvero.actions.OpenSnapshotAction;
import com.alvero.agent.session.AgentSession;
import com.alvero.annotations.NotNull;
import com.alvero.config.MappingSource;
import com.alvero.injection.ServiceComponent;
import com.alvero.settings.DownloadSnapshotOption;
import com.alvero.settings.OpenSnapshotOption;
import com.alvero.snapshot.Database;
import com.alvero.support.FileUtils;
import com.alvero.ui.Anchor;
import com.alvero.ui.ClickableHoverPanel;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TextStyle;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastModel;

/**
 * Helper class to do common handling of a new snapshot received either in response to trigger
 * profiling or explicitly requested by the user.
 */
public final class SnapshotHandler {
    public SnapshotHandler(
            @NotNull ServiceComponent session,
            @NotNull AgentSession profiledApp,
            @NotNull MappingSource profilingTarget) {
        this.session = session;
        this.profiledApp = profiledApp;
        this.snapshotTarget = profilingTarget;
    }

    /**
     * Depending on the application settings opens the snapshot or offers to open it after notifying
     * the user.
     *
     * @param localFile locally accessible snapshot file
     */
    public void onSnapshotSaved(@NotNull File localFile) {
        // Registration and the name-to-target mapping happen before the setting is read, so the
        // file is recorded even when the option turns out unexpected and the method throws.
        session.getSnapshotRegistry().add(localFile);
        session.getSnapshotSources().put(FileUtils.getName(localFile), snapshotTarget);

        OpenSnapshotOption openOption = session.getAppSettings().getOpenSnapshotOption();

        if (openOption == OpenSnapshotOption.ASK_TO_OPEN_SNAPSHOT) {
            showOpenPrompt(localFile);
        } else {
            // Any option other than the two handled values, null included, ends in
            // IllegalStateException.
            if (openOption != OpenSnapshotOption.OPEN_SNAPSHOT) {
                throw new IllegalStateException("Unexpected option: " + openOption);
            }
            OpenSnapshotAction.openSnapshot(session, localFile);
        }
    }

    /**
     * Depending on the application settings downloads the snapshot or asks user to download it.
     *
     * @param remoteFile address of the snapshot file to download
     */
    public void onSnapshotReceived(@NotNull String remoteFile) {
        DownloadSnapshotOption downloadOption = session.getAppSettings().getDownloadSnapshotOption();

        if (downloadOption == DownloadSnapshotOption.ASK_TO_DOWNLOAD_SNAPSHOT) {
            showDownloadPrompt(remoteFile);
        } else {
            if (downloadOption != DownloadSnapshotOption.DOWNLOAD_SNAPSHOT) {
                throw new IllegalStateException("Unexpected option: " + downloadOption);
            }
            // This handler is passed along with the remote path to the session's downloader.
            session.getDownloader().download(this, remoteFile);
        }
    }

    private void showOpenPrompt(@NotNull File localFile) {
        ToastModel toast = new ToastModel(Severity.INFO);

        ClickableHoverPanel contentPanel = new ClickableHoverPanel();

        contentPanel.appendStyled(profiledApp.getAgentInfo().getAppName(), TextStyle.EMPHASIS);
        // downloaded is tested first, so a snapshot that is both auto-captured and downloaded gets
        // the downloaded wording and no SYNC_TOKEN.
        if (downloaded) {
            contentPanel.appendPlain(" snapshot has been downloaded.");
        } else if (autoCaptured) {
            // Only an auto-captured, not downloaded toast is tagged, which lets
            // handleCapturedSnapshot close it when the next capture arrives.
            toast.putValue(SYNC_TOKEN, SYNC_TOKEN);
            contentPanel.appendPlain(" snapshot was automatically captured on event.");
        } else {
            contentPanel.appendPlain(" snapshot has been captured.");
        }

        GridBuilder gridBuilder = new GridBuilder(2);
        gridBuilder.addSpanning(contentPanel).span(2).bottomInset(DpiScale.scale(1.5));

        JCheckBox alwaysOpenCheckBox = SwingUtils.createCheckBox("Always open");
        gridBuilder.add(alwaysOpenCheckBox).anchor(Anchor.WEST);
        // Hidden only for an auto-captured snapshot that was not downloaded; with autoCaptured
        // true and downloaded false the argument is false || false, so the checkbox is not shown.
        alwaysOpenCheckBox.setVisible(!autoCaptured || downloaded);

        JButton openButton = SwingUtils.createPushButton("Open snapshot");
        gridBuilder.add(openButton).leftInset(DpiScale.scale(3.0)).anchor(Anchor.EAST);

        openButton.addActionListener(
                e -> {
                    // Saving OPEN_SNAPSHOT makes later onSnapshotSaved calls open files directly
                    // without a toast.
                    if (alwaysOpenCheckBox.isSelected()) {
                        session.getAppSettings().setOpenSnapshotOption(OpenSnapshotOption.OPEN_SNAPSHOT);
                    }
                    session.getDispatcher().close(toast);
                    OpenSnapshotAction.openSnapshot(session, localFile);
                });

        toast.setContent(gridBuilder.buildPanel());
        session.getDispatcher().show(toast);
    }

    private void showDownloadPrompt(@NotNull String remoteFile) {
        ToastModel toast = new ToastModel(Severity.INFO);

        ClickableHoverPanel contentPanel = new ClickableHoverPanel();

        contentPanel.appendStyled(profiledApp.getAgentInfo().getAppName(), TextStyle.EMPHASIS);
        // Same tagging rule as showOpenPrompt: an auto-captured toast carries SYNC_TOKEN.
        if (autoCaptured) {
            toast.putValue(SYNC_TOKEN, SYNC_TOKEN);
            contentPanel.appendPlain(" snapshot was automatically captured on event.");
        } else {
            contentPanel.appendPlain(" snapshot has been captured.");
        }

        GridBuilder gridBuilder = new GridBuilder(2);
        gridBuilder.addSpanning(contentPanel).span(2).bottomInset(DpiScale.scale(1.5));

        JCheckBox alwaysDownloadCheckBox = SwingUtils.createCheckBox("Always download");
        gridBuilder.add(alwaysDownloadCheckBox).anchor(Anchor.WEST);
        // The "Always download" choice is offered only on prompts with autoCaptured false.
        alwaysDownloadCheckBox.setVisible(!autoCaptured);

        JButton downloadButton = SwingUtils.createPushButton("Download snapshot");
        gridBuilder.add(downloadButton).leftInset(DpiScale.scale(3.0)).anchor(Anchor.EAST);

        downloadButton.addActionListener(
                e -> {
                    if (alwaysDownloadCheckBox.isSelected()) {
                        // Once DOWNLOAD_SNAPSHOT is saved, onSnapshotReceived downloads at once
                        // without building this toast.
                        session.getAppSettings().setDownloadSnapshotOption(DownloadSnapshotOption.DOWNLOAD_SNAPSHOT);
                    }
                    session.getDispatcher().close(toast);
                    session.getDownloader().download(this, remoteFile);
                });

        toast.setContent(gridBuilder.buildPanel());
        session.getDispatcher().show(toast);
    }

    @NotNull private final ServiceComponent session;
    @NotNull public final AgentSession profiledApp;
    @NotNull public final MappingSource snapshotTarget;
    /**
     * Read only by showOpenPrompt, to pick the wording and keep the checkbox visible.
     */
    public boolean downloaded;
    /**
     * Set by handleCapturedSnapshot; controls SYNC_TOKEN tagging and checkbox visibility in both
     * prompts.
     */
    public boolean autoCaptured;

    /**
     * Marks the toasts about auto-captured snapshots, so that earlier ones can be closed together.
     */
    @NotNull private static final Object SYNC_TOKEN = new Object();

    /**
     * Auto-capture has been triggered. The method takes care to present prompts to the user to open
     * (or download) the related snapshot.
     */
    static void handleCapturedSnapshot(
            @NotNull ServiceComponent session, @NotNull String snapshotName, @NotNull Database database) {
        AgentSession profiledApp = database.requireLiveController();
        MappingSource target = database.getState().getConfiguration().getMappingSource();
        SnapshotHandler snapshotHandler =
                new SnapshotHandler(session, profiledApp, target);
        snapshotHandler.autoCaptured = true;
        // Toasts tagged with SYNC_TOKEN are closed before the new prompt is shown.
        session.getDispatcher().closeByValue(SYNC_TOKEN);

        // On a matched host snapshotName is used directly as a local path and registered as in
        // onSnapshotSaved, but the open prompt is shown whatever the open setting says; otherwise
        // the name is treated as a remote file for the download prompt, again ignoring the
        // download setting.
        if (profiledApp.isHostMatched()) {
            File localFile = new File(snapshotName);
            session.getSnapshotRegistry().add(localFile);
            session.getSnapshotSources().put(FileUtils.getName(localFile), target);
            snapshotHandler.showOpenPrompt(localFile);
        } else {
            snapshotHandler.showDownloadPrompt(snapshotName);
        }
    }
}
