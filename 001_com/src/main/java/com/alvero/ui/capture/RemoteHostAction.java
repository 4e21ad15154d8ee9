package com.alvero.ui.capture;

import com.alvero.agent.session.AgentSession;
import com.alvero.annotations.NotNull;
import com.alvero.config.MappingSource;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;
import com.alvero.support.Dialogs;
import com.alvero.ui.ActionResources;
import com.alvero.ui.BackgroundTask;
import com.alvero.ui.RowPanel;
import com.alvero.ae.download.SnapshotDownloadDialog;
import com.alvero.ae.download.SnapshotEntry;
import com.alvero.ae.download.SnapshotManager;

import app.hash.IntCollection;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers for download the agent's snapshots whose digests are not among the local snapshots.
 */
final class RemoteHostAction extends PanelAction {
  RemoteHostAction(final @NotNull ProfilingPanel panel) {
    super(panel, "Download remote snapshots", ActionResources.snapshots);
    setIcon(getSettings().downloadSnapshots);
    setComponentFactory(this::createDescription, this::downloadSnapshots);
  }

  /**
   * Asks the agent for its snapshots, then drops those already present locally. The user picks
   * from what remains.
   */
  private void downloadSnapshots() {
    final List<ProtoDownloadableSnapshot> remoteSnapshots =
        runWithStatus((handle, statusHandler) -> controller.getDownloadableSnapshots());
    // null is the no-result case and returns silently. An empty list is reported to the user.
    if (remoteSnapshots == null) {
      return;
    }
    if (remoteSnapshots.isEmpty()) {
      Dialogs.showInformationMessage("No snapshots to download");
      return;
    }
    // Filled by the task below and read afterwards to decide between the message and the dialog.
    final List<ProtoDownloadableSnapshot> availableSnapshots = new ArrayList<>();
    // The component and mapping are read here, outside the task. The mapping is handed to the
    // downloader with the selection.
    final ServiceComponent component = panel.getContext();
    final MappingSource mapping = panel.getSession().getProfilingSession().getConfig().getMappingSource();
    new BackgroundTask(
        "Analyzing Local Snapshots...",
        1,
        handle -> {
          handle.setDone(true);
          final SnapshotManager manager = component.getSnapshotManager();
          // The local list is refreshed first so the comparison reflects the current local
          // snapshots.
          manager.refreshSnapshots();
          // Local and remote snapshots are matched by digest only, as ints.
          final IntCollection existingDigests = new IntCollection();
          for (final SnapshotEntry entry : manager.getExistingSnapshots()) {
            existingDigests.add(entry.digest);
          }
          // Offer only snapshots that are not present locally yet
          for (final ProtoDownloadableSnapshot snapshot : remoteSnapshots) {
            // With the debug flag set, every remote snapshot is offered, even one already present
            // locally.
            if (!AgentSession.debugSnapshotDownload
                && existingDigests.contains(snapshot.getDigest())) {
              continue;
            }
            availableSnapshots.add(snapshot);
          }
        });
    // Remote snapshots existed, but none is left to offer after the local comparison.
    if (availableSnapshots.isEmpty()) {
      Dialogs.showInformationMessage("No snapshots to download");
      return;
    }
    final SnapshotDownloadDialog dialog = new SnapshotDownloadDialog(component, availableSnapshots);
    // The handle's result is not used. What to download is read from dialog.selected.
    dialog.findHandle("Download Snapshots");
    // Downloads start only when the user selected at least one snapshot.
    if (!dialog.selected.isEmpty()) {
      component.getDownloader().download(controller, dialog.selected, mapping);
    }
  }

  private @NotNull RowPanel createDescription() {
    final RowPanel result = new RowPanel();
    result.addTextLinesAndBreak(
        "Download from the remote machine the snapshots missing on your local machine.\n"
            + "\n"
            + "Use this feature to access snapshots automatically created via triggers or the profiler API,\n"
            + "or memory snapshots which you did not immediately download after you captured them.");
    return result;
  }
}
