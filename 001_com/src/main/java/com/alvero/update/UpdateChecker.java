/*
 * Checks a remote update list, presents the outcome as toast dialogs, and drives a
 * download-then-restart flow. check() and checkNow() both call checkForUpdate(), which posts a
 * JSON request and, when a download address is given, fetches its size and SHA-256 companion
 * files. The result, a Notice subtype, goes through handleStatus() or presentStatus().
 * presentStatus() records it in currentUpdate and rebuilds the single tagged dialog on the event
 * thread. DownloadListener and RestartListener then move that shared state from available to
 * downloading to downloaded, and checkForUpdate() reports the latter two states without contacting
 * the server.
 */
package com.alvero.update;

import com.alvero.ae.ai.button.AnimatedButtonUI;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions;
import com.alvero.injection.ExitCode;
import com.alvero.injection.ServiceComponent;
import com.alvero.license.ActivatedLicense;
import com.alvero.license.LicenseUtil;
import com.alvero.registry.StringSetting;
import com.alvero.support.Dialogs;
import com.alvero.support.FileUtils;
import com.alvero.support.JsonConfig;
import com.alvero.support.CpuArch;
import com.alvero.support.HostHolder;
import com.alvero.support.Platform;
import com.alvero.support.SiteLinks;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.support.SystemProperties;
import com.alvero.support.TimerHolder;
import com.alvero.support.UnexpectedValueException;
import com.alvero.ag.concurrent.TaskExecutor;
import com.alvero.support.http.HttpRequest;
import com.alvero.support.http.HttpStatus;
import com.alvero.support.net.ServerAddress;
import com.alvero.ag.log.Logger2;
import com.alvero.proxy.ProxyConfigurator;
import com.alvero.toast.Severity;
import com.alvero.toast.ToastManager;
import com.alvero.toast.ToastModel;
import com.alvero.ui.Anchor;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.DpiScale;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.HtmlPaneBuilder;
import com.alvero.ui.LinkListener;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WrappedText;
import com.alvero.VersionInfo;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.time.Instant;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;

public final class UpdateChecker {
    @NotNull
    public static final ServerAddress UPDATES_URL = SiteLinks.toSiteLink("/updates.json");
    /** The address a failed check reports: the update list it could not read. */
    public static final ServerAddress FAILED = UPDATES_URL;
    /**
     * Tags every dialog shown through showDialog(), as both key and value, so closeDialog() can
     * dismiss all of them at once.
     */
    @NotNull
    private static final Object LOCK = new Object();

    static {
        Logger2.info("UPDATES_URL: " + UPDATES_URL);
    }

    @NotNull
    private final ServiceComponent application;
    @NotNull
    private final StringSetting lastCheckStore;

    /**
     * The state last passed to presentStatus(), or null before that and after onFailure();
     * DownloadListener requires it to be an UpdateNotice.
     */
    private @Nullable Notice currentUpdate;

    @NotNull
    private final ToastManager dialogs;

    public UpdateChecker(@NotNull ServiceComponent application) {
        this.application = application;
        this.dialogs = application.getDispatcher();
        // Holds the ISO date of the last automatic check; an empty value means no check has been
        // recorded.
        this.lastCheckStore = new StringSetting(application.getRegistry(), "yjp.last.update.check");
    }

    /**
     * The status is checked inside the connection callback before any body is read, so a non-200
     * reply becomes an IOException and the callback never sees its stream; the stream is closed
     * once the callback returns.
     */
    private void fetch(@NotNull ServerAddress address, @NotNull UpdateInstaller.Callback<BufferedInputStream> callback) throws IOException {
        HttpRequest r = new HttpRequest(address);
        String userAgent = application.getAppSettings().getUserAgent();
        r.setUserAgent(userAgent);
        r.setTimeout(10000);
        r.prepare();
        r.withConnection(connection -> {
            int code = r.getStatusCode();
            if (code != HttpStatus.OK.code) {
                throw new IOException("Request failed: type=" + r.getRequestType() + "; statusCode=" + code);
            }
            try (BufferedInputStream bis = new BufferedInputStream(connection.getInputStream())) {
                callback.accept(bis);
            }
        });
        r.send();
    }

    /**
     * Collects the whole body into a holder from inside the fetch callback, since the callback
     * cannot return a value directly.
     */
    private @NotNull byte[] fetchBytes(@NotNull ServerAddress address) throws IOException {
        TimerHolder<byte[]> b = new TimerHolder<>();
        fetch(address, bis -> b.set(FileUtils.readFully(bis)));
        return b.getNonNull();
    }

    /**
     * Builds the request from version, CPU architecture, platform, product and license expiry,
     * then maps each outcome to a Notice: transport or status errors give UpdateCheckFailed,
     * unparsable JSON or a missing version give MalformedUpdateContent, and available=false gives
     * NO_UPDATE.
     */
    private @NotNull Notice checkForUpdate() {
        Instant expiry;
        {
            ActivatedLicense license = application.getLicenseManager().getLicense();
            // without a license, fall back to a fixed expiry
            expiry = license == null ? Instant.ofEpochMilli(1783213474984L) : license.getExpiry();
        }

        // a download in progress or a finished download is reported as is
        if (currentUpdate instanceof UpdateSkipped || currentUpdate instanceof DownloadProgress) {
            return currentUpdate;
        }

        UpdateRequest request = new UpdateRequest(
                VersionInfo.getVersion(),
                CpuArch.detect(),
                Platform.getCurrent(),
                LicenseUtil.getDefaultProduct(),
                expiry);
        HttpRequest r = new HttpRequest(UPDATES_URL);
        String userAgent = application.getAppSettings().getUserAgent();
        r.setUserAgent(userAgent);
        r.setTimeout(10000);
        String requestBody = JsonConfig.COMPACT_GSON.toJson(request);
        r.setBody(requestBody);
        String response;
        try {
            int code = r.send();
            if (code != HttpStatus.OK.code) {
                throw new IOException("Request failed: type=" + r.getRequestType() + "; statusCode=" + code);
            }
            response = r.getBody().trim();
        } catch (IOException e) {
            return new UpdateCheckFailed(UPDATES_URL, e);
        }

        UpdateResponse resp;
        try {
            resp = JsonConfig.COMPACT_GSON.fromJson(response, UpdateResponse.class);
        } catch (Throwable e) {
            return new MalformedUpdateContent(UPDATES_URL, response);
        }

        if (!resp.available) {
            return UpToDateResult.NO_UPDATE;
        }

        if (resp.version == null) {
            return new MalformedUpdateContent(UPDATES_URL, response);
        }

        // An absent or empty downloadUrl leaves url null, so size stays 0 and checksum null, and
        // the notice carries no download address.
        ServerAddress url = null;
        {
            String s = Strings.nullIfEmpty(resp.downloadUrl);
            if (s != null) {
                url = ServerAddress.parse(s);
            }
        }

        int size = 0;
        String checksum = null;

        if (url != null) {
            ServerAddress u;

            // The size file sits next to the download: a path of /a/b.zip is read as
            // /a/b.zip.size, and later as /a/b.zip.sha256.
            u = new ServerAddress(url).withSuffix(url.getPath() + ".size");
            try {
                String s = Strings.fromBytes(fetchBytes(u));
                Integer size0 = Strings.parseIntOrNull(s.trim());
                // Zero or negative sizes are rejected like unparsable text: "0" and "abc" both end
                // in MalformedUpdateContent, while "1048576" gives size 1048576.
                if (size0 != null && size0 <= 0) {
                    size0 = null;
                }
                if (size0 == null) {
                    return new MalformedUpdateContent(u, s);
                }
                size = size0;
            } catch (IOException e) {
                Logger2.error(e);
                return new UpdateCheckFailed(u, e);
            }

            u = new ServerAddress(url).withSuffix(url.getPath() + ".sha256");
            try {
                checksum = Strings.fromBytes(fetchBytes(u)).trim();
            } catch (IOException e) {
                Logger2.error(e);
                return new UpdateCheckFailed(u, e);
            }
        }

        return new UpdateNotice(resp.version, resp.changesUrl, url, checksum, size);
    }

    /**
     * Adds the LOCK tag before showing so that any later closeDialog() call also removes this
     * dialog.
     */
    private void showDialog(@NotNull ToastModel dialog) {
        dialog.putValue(LOCK, LOCK); // for dismissMatching
        dialogs.show(dialog);
    }

    /**
     * Automatic variant: it shows only an available update and stays silent on failure, no update,
     * or a busy download or restart state.
     */
    public void check() {
        {
            // A stored installer error is reported instead of checking, and each call returns here
            // while that error remains set.
            String error = UpdateInstaller.lastError;
            if (error != null) {
                ToastModel dialog = new ToastModel(Severity.DANGER);
                dialog.setHtmlMessage("<b>Automatic update failed</b>. Reason:\n"
                        + error
                        + "\nPlease manually download the latest build from the website.");
                showDialog(dialog);
                return;
            }
        }

        if (!SystemProperties.getBooleanProperty("yk.check.updates", true)) {
            return;
        }
        // A check is executed no more than once a day.
        // Network connectivity failures are not tracked in any way.
        String now = TimeLabels.formatIsoDate(System.currentTimeMillis());
        // ISO dates compare correctly as strings, so a stored day equal to today or later means
        // today was already checked and the call returns.
        String lastCheck = lastCheckStore.getValue();
        if (!lastCheck.isEmpty()) {
            int a = lastCheck.compareTo(now);
            if (a >= 0) {
                return;
            }
        }
        // The date is stored before the background check runs, so a failed check is not retried
        // until the next day.
        lastCheckStore.setValue(now);

        TaskExecutor.executeOnce(() -> {
            Notice status = checkForUpdate();

            if (!(status instanceof UpdateNotice)) {
                // Update failed or not available or UI is busy (downloading, installed)
                return;
            }

            presentStatus(status);
        });
    }

    private void closeDialog() {
        dialogs.dismissMatching(LOCK);
    }

    /**
     * Manual variant: runs the check under a progress task and reports every outcome, but does
     * nothing if the task ends with any result other than COMPLETED.
     */
    public void checkNow() {
        TimerHolder<Notice> status = new TimerHolder<>();
        boolean executed = new BackgroundTask("Checking for Updates", 1, progress -> {
            progress.setDone(true);
            status.set(checkForUpdate());
            progress.pollMonitor();
        }).getResult() == BackgroundTask.COMPLETED;
        if (!executed) {
            return;
        }

        handleStatus(status.getNonNull());
    }

    public void publish(@NotNull Notice status) {
        handleStatus(status);
    }

    /**
     * Up-to-date and recoverable connection failures get message dialogs, while fileNotFound
     * failures and malformed content throw SnapshotException. All other statuses go to
     * presentStatus(), which throws for types it does not handle.
     */
    public void handleStatus(@NotNull Notice status) {
        switch (status) {
            case UpToDateResult upToDate -> {
                Dialogs.showInformationMessage("No updates are available at the moment");
            }
            case UpdateCheckFailed updateCheckFailed -> {
                if (updateCheckFailed.fileNotFound) {
                    throw new SnapshotException("Cannot check for updates");
                }
                int choice = Dialogs.showComponentDialog(
                        new WrappedText("Cannot connect to " + SiteLinks.toSiteUrl("")
                                + "\n\nIf your machine is connected to the Internet via a proxy,\nplease configure its setting via \"Settings | Proxy...\""),
                        "Error - Acme Insight 2026.3.171",
                        new String[]{"Configure Proxy", "Close"}, 1,
                        Dialogs.informationIcon(), null, true);
                // Index 0 is "Configure Proxy" in the button array above; "Close" (index 1, also
                // the default) does nothing.
                if (choice == 0) {
                    new ProxyConfigurator(application.getProxySettings()).configureProxy();
                }
            }
            case MalformedUpdateContent ignored -> {
                throw new SnapshotException("Cannot check for updates");
            }
            default -> {
                presentStatus(status);
            }
        }
    }

    /**
     * Returns early with only the HTML message when there is neither a download address nor a
     * block reason. A block reason replaces the Update button with manual-install text, and the
     * button label shows notice.revision formatted as a byte count.
     */
    private void fillAvailableDialog(@NotNull UpdateNotice notice, @NotNull ToastModel dialog) {
        String manualMessage = notice.details.blockReason;
        if (notice.details.source == null) {
            if (manualMessage == null) {
                return;
            }
        }

        GridBuilder b = new GridBuilder();
        b.addComponent(dialog.getContent());

        if (manualMessage != null) {
            b.addEmptyRow();
            b.addRow(HtmlPaneBuilder.create().setText(
                    "<html>This installation cannot be updated automatically.<br>Please download and install the update manually.<br></html>").createPane())
                    .setWeight(1);
        } else {
            JButton b2 = SwingUtils.createPushButton("Update (" + TimeLabels.formatBytes(notice.revision) + ")");
            b2.setOpaque(false);
            AnimatedButtonUI.DEFAULT_BUTTON_CHECKER.apply(b2, true);
            b2.addActionListener(new DownloadListener());
            b.addRow(b2)
                    .anchor(Anchor.CENTER)
                    .setPadding(DpiScale.scaleToCellWidth(1.4));
        }
        dialog.setContent(b.createOpaquePanel());
    }

    /**
     * Fixing the preferred size to the initial layout keeps the toast from resizing as
     * updateText() rewrites the pane. The weak reference lets progress updates reach the pane
     * without holding it once the dialog is gone.
     */
    private static void fillDownloadDialog(@NotNull DownloadProgress status, @NotNull ToastModel dialog) {
        dialog.setTitle("Downloading Update");

        JTextPane textPane = HtmlPaneBuilder.create().setText(status.placeholderText()).createPane();

        GridBuilder b = new GridBuilder();
        b.addRow(textPane).setWeight(1);
        JPanel p = b.createOpaquePanel();
        p.setPreferredSize(p.getPreferredSize());
        status.paneRef = new WeakReference<>(textPane);
        status.updateText();

        dialog.setContent(p);
    }

    /**
     * Uses a two-column grid: the message spans both columns, and Restart Now and Restart Later
     * share the next row, anchored toward each other. Restart Later dismisses only this dialog.
     */
    private void fillRestartDialog(@NotNull ToastModel dialog) {
        dialog.setTitle("");
        dialog.setHtmlMessage("Update downloaded and will be installed after\nAcme Insight restarts.");

        GridBuilder b = new GridBuilder(2);
        b.addFilledRow(dialog.getContent());

        b.addEmptyRow();

        JButton a = SwingUtils.createPushButton("Restart Now");
        a.setOpaque(false);
        AnimatedButtonUI.DEFAULT_BUTTON_CHECKER.apply(a, true);
        a.addActionListener(new RestartListener());
        b.addComponent(a)
                .setWeight(1)
                .anchor(Anchor.EAST);

        JButton c = SwingUtils.createPushButton("Restart Later");
        c.setOpaque(false);
        c.addActionListener(e -> dialogs.dismiss(dialog));
        b.addComponent(c)
                .setWeight(1)
                .anchor(Anchor.WEST)
                .insets.left = DpiScale.scaleToCellWidth(1.0);

        dialog.setContent(b.createOpaquePanel());
    }

    /**
     * Builds the content lazily so all Swing work runs on the event thread; closing before showing
     * removes the previous tagged dialog without touching the new one, which is tagged only inside
     * showDialog().
     */
    private void presentStatus(@NotNull Notice status) {
        currentUpdate = status;

        ToastModel dialog = new ToastModel(Severity.INFO);
        dialog.setTitle("Update is Available");
        dialog.addHyperlinkListener(new LinkListener());

        Runnable task = switch (status) {
            case UpdateNotice notice -> () -> {
                dialog.setHtmlMessage(notice.message);
                fillAvailableDialog(notice, dialog);
            };
            case DownloadProgress progress -> () -> fillDownloadDialog(progress, dialog);
            case UpdateSkipped ignored -> () -> fillRestartDialog(dialog);
            default -> throw new UnexpectedValueException(status);
        };

        EventQueue.invokeLater(() -> {
            task.run();
            closeDialog();
            showDialog(dialog);
        });
    }

    /**
     * Clearing currentUpdate lets the next checkForUpdate() query the server again instead of
     * reporting a stale download state.
     */
    private void onFailure(@NotNull String message, @Nullable Exception e) {
        currentUpdate = null;
        Logger2.error(message, e);

        EventQueue.invokeLater(() -> {
            closeDialog();
            ToastModel dialog = new ToastModel(Severity.WARNING);
            dialog.setHtmlMessage("<b>Update Failed</b>. Reason:\n" + message);
            showDialog(dialog);
        });
    }

    /**
     * The output buffer is sized to the expected total plus one read buffer, so for a total of
     * 5,000,000 it is 5,004,096 bytes. Each read also adds to progress.done.
     */
    private void downloadToFile(@NotNull ServerAddress url, @NotNull File file, @NotNull DownloadProgress progress) throws IOException {
        int limit = progress.total;
        byte[] buf = new byte[4096];
        try (BufferedOutputStream bos0 = new BufferedOutputStream(new FileOutputStream(file), limit + buf.length)) {
            fetch(url, bis -> {
                int soFar = 0;
                for (int r; (r = bis.read(buf)) != -1; ) {
                    soFar += r;
                    progress.done += r;
                    // refresh the progress text roughly every 100 KB
                    if (soFar >= 100 * 1024) {
                        EventQueue.invokeLater(progress::updateText);
                        soFar = 0;
                    }
                    bos0.write(buf, 0, r);
                }
            });
        }
    }

    /**
     * Runs when Update is clicked: it reads the address and checksum from the current UpdateNotice
     * and continues on a background task.
     */
    private class DownloadListener implements ActionListener {
        @Override
        public void actionPerformed(@NotNull ActionEvent e) {
            closeDialog();

            final UpdateNotice notice = Preconditions.requireInstance(currentUpdate, UpdateNotice.class);

            final ServerAddress url = Preconditions.requireNonNull(notice.details.source);
            final String checksum = Preconditions.requireNonNull(notice.checksum);
            final int revision = notice.revision;
            String filename = Strings.lastSegment(url.getPath(), '/');

            TaskExecutor.executeOnce(() -> {
                File dir = FileUtils.updatesDir();
                File file = new File(dir, filename);

                // An already downloaded file with a matching checksum skips the download entirely.
                // Otherwise the data goes to a .part file and replaces the target only after its
                // checksum verifies, so a partial or corrupt download never takes the final name.
                if (!UpdateInstaller.checksumMatches(file, checksum)) {
                    DownloadProgress progress = new DownloadProgress(revision);
                    // This sets currentUpdate to the progress object, so checks made during the
                    // download report it instead of querying the server.
                    presentStatus(progress);

                    File temporaryFile = new File(dir, filename + ".part");
                    try {
                        downloadToFile(url, temporaryFile, progress);
                    } catch (IOException e1) {
                        onFailure(e1.getMessage(), e1);
                        return;
                    }

                    if (!UpdateInstaller.checksumMatches(temporaryFile, checksum)) {
                        onFailure("Update failed: invalid checksum", null);
                        return;
                    }

                    FileUtils.deleteRecursively(file);
                    temporaryFile.renameTo(file);
                }

                // The marker records the verified file for installation, and the UpdateSkipped
                // state then shows the restart dialog.
                new UpdateMarker(file.getAbsolutePath(), checksum, false).save();
                presentStatus(new UpdateSkipped());
            });
        }
    }

    /**
     * Launches through UpdateInstaller and only then exits with the RESTART code; any failure is
     * logged with the host value captured so far, and the application keeps running.
     */
    private class RestartListener implements ActionListener {
        @Override
        public void actionPerformed(@NotNull ActionEvent e) {
            closeDialog();

            HostHolder h = new HostHolder();
            try {
                UpdateInstaller.launchProfiler(h);
                application.getLifecycle().exit(ExitCode.RESTART);
            } catch (Throwable t) {
                Logger2.error("Cannot launch Acme Insight UI: " + h.get(), t);
            }
        }
    }

}
