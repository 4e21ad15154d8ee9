/*
 * Decides what happens after the agent captures a snapshot, according to the user's settings. A
 * local file is recorded among recent snapshots, tied to the application's descriptor, and then
 * opened or offered in a notification popup. A remote location is downloaded or offered for
 * download. The flags downloaded and capturedOnEvent choose the popup text, whether the popup
 * carries the shared key, and whether the "always" checkbox shows. onSnapshotCapturedOnEvent
 * handles automatic captures: it replaces any earlier on-event popup and always prompts without
 * reading the settings.
 */
package com.alvero.ae.agent;

import com.alvero.actions.OpenSnapshotAction;
import com.alvero.annotations.NotNull;
import com.alvero.websocket.AgentConnection;
import com.alvero.main.ProfilerContext;
import com.alvero.remote.RemoteApplication;
import com.alvero.session.ApplicationDescriptor;
import com.alvero.settings.DownloadSnapshotOption;
import com.alvero.settings.OpenSnapshotOption;
import com.alvero.ui.Anchor;
import com.alvero.ui.GridPanelBuilder;
import com.alvero.tree.model.Spacing;
import com.alvero.ui.StyledText;
import com.alvero.ui.TextStyles;
import com.alvero.ui.Widgets;
import com.alvero.ui.popup.NotificationPopup;
import com.alvero.ui.popup.NotificationType;
import com.alvero.support.PathUtil;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;

public final class SnapshotPrompt {

    /** Key of the popups shown for snapshots captured on event; a new one replaces the previous. */
    @NotNull
    private static final Object POPUP_KEY = new Object();

    @NotNull
    private final ProfilerContext context;
    @NotNull
    public final AgentConnection connection;
    @NotNull
    public final ApplicationDescriptor descriptor;
    /** Whether the snapshot has been downloaded. */
    public boolean downloaded;
    /**
     * Set for automatic captures; tags their popups with POPUP_KEY and hides the "always" checkbox
     * unless downloaded is also true.
     */
    public boolean capturedOnEvent;

    public SnapshotPrompt(@NotNull final ProfilerContext context, @NotNull final AgentConnection connection, @NotNull final ApplicationDescriptor descriptor) {
        this.context = context;
        this.connection = connection;
        this.descriptor = descriptor;
    }

    public void handleSnapshot(@NotNull final File snapshotFile) {
        // Recorded before the option is checked, so the file is listed even when the option turns
        // out to be unexpected and an exception follows.
        context.getRecentSnapshots().add(snapshotFile);
        context.getSnapshotOrigins().register(PathUtil.getPath(snapshotFile), descriptor);
        final OpenSnapshotOption snapshotOption = context.getSettings().getOpenSnapshotOption();
        if (snapshotOption == OpenSnapshotOption.ASK_TO_OPEN_SNAPSHOT) {
            showOpenPrompt(snapshotFile);
        }
        else if (snapshotOption == OpenSnapshotOption.OPEN_SNAPSHOT) {
            OpenSnapshotAction.open(context, snapshotFile);
        }
        else {
            throw new IllegalStateException("Unexpected option: " + snapshotOption);
        }
    }

    public void handleRemoteSnapshot(@NotNull final String snapshotLocation) {
        final DownloadSnapshotOption snapshotOption = context.getSettings().getDownloadSnapshotOption();
        if (snapshotOption == DownloadSnapshotOption.ASK_TO_DOWNLOAD_SNAPSHOT) {
            showDownloadPrompt(snapshotLocation);
        }
        else if (snapshotOption == DownloadSnapshotOption.DOWNLOAD_SNAPSHOT) {
            // Passes this prompt, so the downloader gets its connection, descriptor and flags.
            context.getSnapshotDownloader().download(this, snapshotLocation);
        }
        else {
            throw new IllegalStateException("Unexpected option: " + snapshotOption);
        }
    }

    private void showOpenPrompt(@NotNull final File snapshotFile) {
        final NotificationPopup popup = new NotificationPopup(NotificationType.INFO);
        final StyledText message = new StyledText();
        message.appendStyled(connection.getApplicationInfo().getAppName(), TextStyles.EMPHASIS);
        // Example: capturedOnEvent true and downloaded false give the "automatically captured"
        // text plus the key; with downloaded also true, the "downloaded" text wins and no key is
        // set.
        if (downloaded) {
            message.appendText(" snapshot has been downloaded.");
        }
        else if (capturedOnEvent) {
            // Tagging with the shared key lets onSnapshotCapturedOnEvent hide this popup when the
            // next automatic capture arrives.
            popup.setKeys(POPUP_KEY, POPUP_KEY);
            message.appendText(" snapshot was automatically captured on event.");
        }
        else {
            message.appendText(" snapshot has been captured.");
        }
        final GridPanelBuilder panel = new GridPanelBuilder(2);
        panel
                .addText(message)
                .spanColumns(2)
                .bottomGap(Spacing.scaled(1.5));
        final JCheckBox askAgain = Widgets.createCheckBox("Always open");
        panel
                .add(askAgain)
                .anchor(Anchor.WEST);
        // Hidden only when capturedOnEvent is true and downloaded is false; every other
        // combination shows it.
        askAgain.setVisible(!capturedOnEvent || downloaded);

        final JButton openSnapshot = Widgets.createButton("Open snapshot");
        panel
                .add(openSnapshot)
                .leftGap(Spacing.scaled(3.0))
                .anchor(Anchor.EAST);
        openSnapshot.addActionListener(e -> {
            // Read only when the button is pressed; saving OPEN_SNAPSHOT makes later
            // handleSnapshot calls open without asking.
            if (askAgain.isSelected()) {
                context.getSettings().setOpenSnapshotOption(OpenSnapshotOption.OPEN_SNAPSHOT);
            }
            context.getPopupManager().hide(popup);
            OpenSnapshotAction.open(context, snapshotFile);
        });
        popup.setContent(panel.build());
        context.getPopupManager().show(popup);
    }

    private void showDownloadPrompt(@NotNull final String snapshotLocation) {
        final NotificationPopup popup = new NotificationPopup(NotificationType.INFO);
        final StyledText message = new StyledText();
        message.appendStyled(connection.getApplicationInfo().getAppName(), TextStyles.EMPHASIS);
        if (capturedOnEvent) {
            popup.setKeys(POPUP_KEY, POPUP_KEY);
            message.appendText(" snapshot was automatically captured on event.");
        }
        else {
            message.appendText(" snapshot has been captured.");
        }
        final GridPanelBuilder panel = new GridPanelBuilder(2);
        panel
                .addText(message)
                .spanColumns(2)
                .bottomGap(Spacing.scaled(1.5));
        final JCheckBox askAgain = Widgets.createCheckBox("Always download");
        panel
                .add(askAgain)
                .anchor(Anchor.WEST);
        // Hidden whenever capturedOnEvent is set; downloaded plays no part in the download prompt.
        askAgain.setVisible(!capturedOnEvent);

        final JButton button = Widgets.createButton("Download snapshot");
        panel
                .add(button)
                .leftGap(Spacing.scaled(3.0))
                .anchor(Anchor.EAST);
        button.addActionListener(e -> {
            if (askAgain.isSelected()) {
                // Saving DOWNLOAD_SNAPSHOT makes later handleRemoteSnapshot calls download without
                // asking.
                context.getSettings().setDownloadSnapshotOption(DownloadSnapshotOption.DOWNLOAD_SNAPSHOT);
            }
            context.getPopupManager().hide(popup);
            context.getSnapshotDownloader().download(this, snapshotLocation);
        });
        popup.setContent(panel.build());
        context.getPopupManager().show(popup);
    }

    static void onSnapshotCapturedOnEvent(
            @NotNull final ProfilerContext context,
            @NotNull final String snapshotLocation,
            @NotNull final RemoteApplication localNode
    ) {
        final AgentConnection connection = localNode.getConnection();
        final ApplicationDescriptor descriptor = localNode.getInfo().getSession().getDescriptor();
        final SnapshotPrompt prompt = new SnapshotPrompt(context, connection, descriptor);
        // Set before either prompt is built, because both read it to choose text, key and checkbox
        // visibility.
        prompt.capturedOnEvent = true;

        // Removes the earlier on-event popup first, so the new one takes its place.
        context
                .getPopupManager()
                .hideByKey(POPUP_KEY);

        // A local capture uses the location as a file path and repeats the recording steps of
        // handleSnapshot, but always prompts instead of reading OpenSnapshotOption.
        if (connection.isLocal()) {
            final File file = new File(snapshotLocation);
            context.getRecentSnapshots().add(file);
            context.getSnapshotOrigins().register(PathUtil.getPath(file), descriptor);
            prompt.showOpenPrompt(file);
        }
        else {
            // A remote capture always gets the download prompt, whatever DownloadSnapshotOption
            // says.
            prompt.showDownloadPrompt(snapshotLocation);
        }
    }
}
