/*
 * Decides what happens after a snapshot is captured: open or prompt for a local file, or download
 * or prompt for a remote digest. The choice follows the open and download prompt settings. Prompts
 * are shown as notifications with an "Always" checkbox that switches the setting to the automatic
 * option. Automatically captured snapshots tag their notification with a shared marker so that an
 * older prompt is dismissed when a new capture arrives.
 */
package com.alvero.ak.toolbar;

import com.alvero.actions.OpenSnapshotAction;
import com.alvero.control.AgentClient;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.reference.FilterSpec;
import com.alvero.snapshotsettings.DownloadPromptOption;
import com.alvero.snapshotsettings.OpenPromptOption;
import com.alvero.ak.notification.Level;
import com.alvero.ak.notification.Notification;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Dimens;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Position;
import com.alvero.ui.StateLabel;
import com.alvero.ui.Style;
import com.alvero.support.FileUtils;

import java.io.File;

import javax.swing.JButton;
import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;

public final class SnapshotOpener {

  /**
   * Shared key and value put on notifications for automatically captured snapshots, letting
   * dismissByKey remove earlier ones.
   */
  @NotNull
  private static final Object snapshotMarker = new Object();

  @NotNull
  private final AppComponent2 application;
  @NotNull
  public final AgentClient agentInfo;
  @NotNull
  public final FilterSpec environment;

  /**
   * These flags are set by callers after construction and only change the prompt wording and
   * checkbox visibility.
   */
  public boolean downloaded;
  public boolean autoCaptured;

  public SnapshotOpener(@NotNull AppComponent2 application, @NotNull AgentClient agentInfo, @NotNull FilterSpec environment) {
    this.application = application;
    this.agentInfo = agentInfo;
    this.environment = environment;
  }

  /**
   * Registers the file's parent directory and canonical path before opening or prompting, so the
   * snapshot is known even if the user never opens it.
   */
  public void handleSnapshotFile(@NotNull File snapshotFile) {
    application.getProfilingConfig().addParentDir(snapshotFile);
    application.getSessionRegistry().addSnapshot(FileUtils.toCanonicalPath(snapshotFile), environment);

    OpenPromptOption openPromptOption = application.getAppSettings().getOpenPromptOption();
    if (openPromptOption == OpenPromptOption.ASK_TO_OPEN_SNAPSHOT) {
      showOpenPrompt(snapshotFile);
    } else if (openPromptOption == OpenPromptOption.OPEN_SNAPSHOT) {
      OpenSnapshotAction.openSnapshot(application, snapshotFile);
    } else {
      // Any option other than the two handled values is rejected.
      throw new IllegalStateException("Unexpected option: " + openPromptOption);
    }
  }

  public void handleRemoteSnapshot(@NotNull String digest) {
    DownloadPromptOption downloadPromptOption = application.getAppSettings().getDownloadPromptOption();
    if (downloadPromptOption == DownloadPromptOption.ASK_TO_DOWNLOAD_SNAPSHOT) {
      showDownloadPrompt(digest);
    } else if (downloadPromptOption == DownloadPromptOption.DOWNLOAD_SNAPSHOT) {
      application.getLogPublisher().download(this, digest);
    } else {
      throw new IllegalStateException("Unexpected option: " + downloadPromptOption);
    }
  }


  private void showOpenPrompt(@NotNull File snapshotFile) {
    Notification notification = new Notification(Level.INFO);

    StateLabel label = new StateLabel();
    label.append(agentInfo.getAgentInfo().getAppName(), Style.BOLD_TEXT);
    // "Downloaded" wording takes precedence; only when the file was not downloaded does
    // autoCaptured pick the wording and add the marker.
    if (downloaded) {
      label.appendText(" snapshot has been downloaded.");
    } else {
      if (autoCaptured) {
        notification.setAttribute(snapshotMarker, snapshotMarker);
        label.appendText(" snapshot was automatically captured on event.");
      } else {
        label.appendText(" snapshot has been captured.");
      }
    }

    GridBuilder gridBuilder = new GridBuilder(2);
    gridBuilder.addRow(label).setColumns(2).setVerticalGap(Dimens.scaled(1.5));

    final JCheckBox alwaysOpenCheckBox = ComponentUtils.createCheckBox("Always open");
    gridBuilder.add(alwaysOpenCheckBox).setPosition(Position.WEST);
    // The checkbox is hidden only for snapshots that were automatically captured and not
    // downloaded. For example, autoCaptured=true with downloaded=false hides it, while
    // downloaded=true shows it.
    alwaysOpenCheckBox.setVisible(!autoCaptured || downloaded);

    JButton openSnapshotButton = ComponentUtils.createButton("Open snapshot");
    gridBuilder.add(openSnapshotButton).setIndent(Dimens.scaled(3)).setPosition(Position.EAST);
    // The setting is saved before opening, so the next snapshot opens without a prompt.
    openSnapshotButton.addActionListener(e -> {
      if (alwaysOpenCheckBox.isSelected()) {
        application.getAppSettings().setOpenPromptOption(OpenPromptOption.OPEN_SNAPSHOT);
      }
      application.getTaskRunner().hide(notification);
      OpenSnapshotAction.openSnapshot(application, snapshotFile);
    });

    notification.setPanel(gridBuilder.buildOpaque());
    application.getTaskRunner().show(notification);
  }

  private void showDownloadPrompt(@NotNull String digest) {
    Notification notification = new Notification(Level.INFO);
    StateLabel label = new StateLabel();
    label.append(agentInfo.getAgentInfo().getAppName(), Style.BOLD_TEXT);
    if (autoCaptured) {
      notification.setAttribute(snapshotMarker, snapshotMarker);
      label.appendText(" snapshot was automatically captured on event.");
    } else {
      label.appendText(" snapshot has been captured.");
    }

    GridBuilder gridBuilder = new GridBuilder(2);
    gridBuilder.addRow(label).setColumns(2).setVerticalGap(Dimens.scaled(1.5));
    final JCheckBox alwaysDownloadCheckBox = ComponentUtils.createCheckBox("Always download");
    gridBuilder.add(alwaysDownloadCheckBox).setPosition(Position.WEST);
    // Hidden for automatically captured snapshots, so an event-triggered prompt cannot switch the
    // app to always downloading.
    alwaysDownloadCheckBox.setVisible(!autoCaptured);

    JButton downloadSnapshotButton = ComponentUtils.createButton("Download snapshot");
    gridBuilder.add(downloadSnapshotButton).setIndent(Dimens.scaled(3)).setPosition(Position.EAST);

    downloadSnapshotButton.addActionListener(e -> {
      if (alwaysDownloadCheckBox.isSelected()) {
        application.getAppSettings().setDownloadPromptOption(DownloadPromptOption.DOWNLOAD_SNAPSHOT);
      }
      application.getTaskRunner().hide(notification);
      application.getLogPublisher().download(this, digest);
    });

    notification.setPanel(gridBuilder.buildOpaque());
    application.getTaskRunner().show(notification);
  }

  /**
   * Entry point for a snapshot captured on an event, marked as autoCaptured. A dismissed older
   * prompt is replaced by the new one.
   */
  static void notifySnapshotCaptured(@NotNull AppComponent2 application, @NotNull String digest, @NotNull Database database) {
    AgentClient agentInfo = database.requireController();
    FilterSpec environment = database.getState().getFilters().toFilterSpec();
    SnapshotOpener snapshotOpener = new SnapshotOpener(application, agentInfo, environment);
    snapshotOpener.autoCaptured = true;
    application.getTaskRunner().dismissByKey(snapshotMarker);
    // When host ids match, the digest is used directly as a local file path and registered the
    // same way handleSnapshotFile does, but the open prompt is always shown.
    if (agentInfo.isHostIdMatched()) {
      // we can find snapshot locally
      File snapshotFile = new File(digest);
      application.getProfilingConfig().addParentDir(snapshotFile);
      application.getSessionRegistry().addSnapshot(FileUtils.toCanonicalPath(snapshotFile), environment);
      snapshotOpener.showOpenPrompt(snapshotFile);
    } else {
      snapshotOpener.showDownloadPrompt(digest);
    }
  }
}
