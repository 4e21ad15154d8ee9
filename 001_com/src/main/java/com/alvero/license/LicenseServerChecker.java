/*
 * Builds a renewal link for a licensee and opens it in the browser if a ping to the server
 * succeeds, or otherwise shows the link in a dialog for manual use. canReachLicenseServer runs the
 * ping inside a BackgroundTask with an indeterminate progress bar. It reads the outcome from a
 * MutableFlag right after constructing the task. Any failure of the ping counts as unreachable.
 */
package com.alvero.license;

import com.alvero.annotations.NotNull;
import com.alvero.requests.PingRequest;
import com.alvero.requests.RenewalRequest;
import com.alvero.ui.ActionManager;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.SwingUtils2;
import com.alvero.support.Dialogs;
import com.alvero.support.MutableFlag;
import com.alvero.support.SiteLinks;
import com.alvero.support.net.ServerAddress;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Opens a license server link, or shows it for manual use when the server cannot be reached
 */
public final class LicenseServerChecker {

  @NotNull
  private final ActivationService serverConnection;

  public LicenseServerChecker(@NotNull ActivationService serverConnection) {
    this.serverConnection = serverConnection;
  }

  public void testConnection(@NotNull LicenseInfo licenseInfo) {
    // Both paths use the same request address, so the dialog shows exactly the link that would
    // have been opened.
    RenewalRequest request = new RenewalRequest(SiteLinks.toSiteLink(""), licenseInfo.getLicensee());
    if (canReachLicenseServer()) {
      ActionManager.openUrl(request.getRequest().toString());
    } else {
      showConnectionError("Cannot connect to Examplesoft server.", request.getRequest());
    }
  }

  private static void showConnectionError(@NotNull String message, @NotNull ServerAddress request) {
    GridBuilder content = new GridBuilder(1);
    content.addText(message);
    content.beginGroup();
    content.addText("To continue, manually open this link in a web browser:");
    content.endGroup();
    JTextArea textArea = SwingUtils2.createTextArea();
    // The text area is read-only and wraps lines, so a long link fits the small pane and can still
    // be selected and copied.
    textArea.setEditable(false);
    textArea.setLineWrap(true);
    SwingUtils2.setTextAndScrollTop(textArea, request.toString());
    JScrollPane scrollPane = new JScrollPane(textArea);
    scrollPane.setPreferredSize(new Dimension(200, 100));
    content.addComponent(scrollPane);
    Dialogs.showComponentDialog(content.build(), "Examplesoft Java Profiler 2026.3.171", new String[] {"OK"}, 0, null, null, false, textArea);
  }

  private boolean canReachLicenseServer() {
    // A holder object is needed because the lambda can capture only effectively final variables
    // yet must report a boolean back.
    MutableFlag isConnected = new MutableFlag();
    new BackgroundTask("Connecting to the License Server...", 0, progress -> {
      progress.setIndeterminate(true);
      isConnected.setValue(tryConnect());
    });
    return isConnected.getValue();
  }

  private boolean tryConnect() {
    try {
      serverConnection.send(new PingRequest(SiteLinks.toSiteLink("")));
      return true;
    } catch (Throwable e) {
      return false;
    }
  }
}
