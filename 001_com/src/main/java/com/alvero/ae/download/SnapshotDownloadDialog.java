/*
 * Shows a table of remote snapshots in a dialog and records in `selected` which ones the user
 * chose to download: either the selected rows or every snapshot. The OK action is relabelled
 * "Download Selected" and a second action takes the whole list. Both actions close with RESULT_OK,
 * and any result set on the dialog releases the snapshot session first.
 */
package com.alvero.ae.download;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;
import com.alvero.snapshot.SnapshotSession;
import com.alvero.support.SnapshotException;
import com.alvero.ui.BaseDialog;

import java.awt.BorderLayout;
import java.util.List;

public final class SnapshotDownloadDialog extends BaseDialog {
  @NotNull private final SnapshotSession session;
  @NotNull private final SnapshotSelectionPanel panel;

  /**
   * Stays an empty list until one of the download actions succeeds, so callers can read it after
   * the dialog closes.
   */
  @NotNull public List<? extends ProtoDownloadableSnapshot> selected = List.of();

  public SnapshotDownloadDialog(
      @NotNull ServiceComponent service, @NotNull List<? extends ProtoDownloadableSnapshot> snapshots) {
    session = service.getSnapshotSession();
    panel = new SnapshotSelectionPanel(service, snapshots);
    add(panel, BorderLayout.CENTER);
    setFocusComponent(panel.getTable());

    AppAction download = getOkAction();
    download.setName("Download Selected");
    download.setOwnSized(true);
    DownloadAllAction downloadAll = new DownloadAllAction();
    downloadAll.setOwnSized(true);
    setPrimaryActions(download, downloadAll, getCancelAction());
  }

  @Override
  public void accept2() {
    selected = panel.getSelectedSnapshots();
    // Throwing here skips the close call, so the dialog stays open when nothing is selected.
    if (selected.isEmpty()) {
      throw new SnapshotException("Please select snapshot to download");
    }

    close(RESULT_OK);
  }

  @Override
  public void setResult(int result) {
    // The session is released before the base class stores the result, for every result passed
    // through here.
    session.release();
    super.setResult(result);
  }

  private final class DownloadAllAction extends AppAction {
    public DownloadAllAction() {
      setName("Download All");
    }

    @Override
    public void perform(@NotNull ActionContext context) {
      // Takes the full list from the panel without the empty check that accept2 applies.
      selected = panel.getAllSnapshots();
      close(RESULT_OK);
    }
  }
}
