/*
 * Adds a toolbar page that downloads remote snapshots that are not yet present locally. When the
 * action runs, it asks the agent connection for the downloadable snapshots and rescans the local
 * snapshot directories inside a progress dialog. It then filters out snapshots already found
 * locally, lets the user pick from the rest in a download dialog, and passes the picks to the log
 * publisher. The page's popup is a static description panel.
 */
package com.alvero.ak.toolbar;

import app.hash.IntBitSet;
import com.alvero.control.AgentClient;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;
import com.alvero.reference.FilterSpec;
import com.alvero.snapshot.ui.DownloadDialog;
import com.alvero.snapshot.ui.SnapshotEntry;
import com.alvero.graph.SnapshotManager;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ReportBuilder;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.Checks;
import com.alvero.util2.Dialogs;
import com.alvero.di.AppComponent2;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

final class DownloadSnapshotsPage extends CaptureTab {

  public DownloadSnapshotsPage(@NotNull CaptureContext panel) {
    super(panel);
    setIcon(getRuntimeConfig().downloadToolbarIcon);
  }

  @Override
  public void performAction(@NotNull final ActionContext context) {
    // Fetches the remote snapshot list through the committed connection; a null result is treated
    // as an internal failure rather than as "nothing available".
    List<ProtoDownloadableSnapshot> snapshots = runWithCommit(($, client) -> connection.getDownloadableSnapshots());
    if (snapshots == null) {
      Checks.fail();
    }
    // Nothing exists remotely, so the user is told and no local scan is started.
    if (snapshots.isEmpty()) {
      Dialogs.showProductInfo("No snapshots to download");
      return;
    }
    final AppComponent2 application = panel.context;
    // The filter spec is taken from the session state before the dialogs open and is passed along
    // with the download request at the end.
    FilterSpec envProps = panel.getSession().getState().getFilters().toFilterSpec();
    final List<ProtoDownloadableSnapshot> nonLoadedSnapshots = new ArrayList<>();
    new ProgressDialog("Analyzing Local Snapshots...", 1, $ -> {
      $.setIndeterminate(true);
      SnapshotManager profilingConfig = application.getProfilingConfig();
      profilingConfig.rescanSnapshots();
      // Collects the kind value of every local snapshot after the rescan. A remote snapshot whose
      // digest is in this set counts as already present.
      IntBitSet localSnapshotIds = new IntBitSet();
      for (SnapshotEntry snapshot : profilingConfig.getSnapshots()) {
        localSnapshotIds.add(snapshot.kind);
      }
      for (ProtoDownloadableSnapshot snapshot : snapshots) {
        // With the debug flag set, every remote snapshot is offered, including ones already stored
        // locally.
        if (!AgentClient.snapshotDownloadDebug && localSnapshotIds.contains(snapshot.getSnapshotDigest())) {
          continue;
        }
        nonLoadedSnapshots.add(snapshot);
      }
    });

    // Snapshots exist remotely but all are already local, so the user gets the same message as for
    // an empty list.
    if (nonLoadedSnapshots.isEmpty()) {
      Dialogs.showProductInfo("No snapshots to download");
      return;
    }

    DownloadDialog downloadDialog = new DownloadDialog(application.getSessionRegistry(), nonLoadedSnapshots);
    downloadDialog.addButton("Download Snapshots");
    // Download is requested only when the user picked at least one snapshot.
    if (!downloadDialog.selectedSnapshots.isEmpty()) {
      application.getLogPublisher().download(connection, downloadDialog.selectedSnapshots, envProps);
    }

  }

  @NotNull
  public DownloadSnapshotsItem createDownloadItem() {
    return new DownloadSnapshotsItem(panel);
  }

  @Override
  @NotNull
  public ControlPanel createPopupComponent() {
    @NotNull DownloadSnapshotsItem returnValue = createDownloadItem();
    return returnValue;
  }

  /**
   * Popup body with a title and a fixed explanatory text; populate has nothing to refresh.
   */
  static final class DownloadSnapshotsItem extends ControlPanel {

    public DownloadSnapshotsItem(@NotNull CaptureContext tabs) {
      super(tabs);
      ReportBuilder reportBuilder = new ReportBuilder();
      TitledControl left = new TitledControl(getSession(), "Download remote snapshots", reportBuilder, ActionKind.EXCESSIVE_GC);
      String description = "Download from the remote machine the snapshots missing on your local machine.\n\n" +
              "Use this feature to access snapshots automatically created via triggers or the profiler API,\n" +
              "or memory snapshots which you did not immediately download after you captured them.";
      reportBuilder.addTextLine(description);
      add(left);
    }

    @Override
    protected void populate() {
    }
  }
}
