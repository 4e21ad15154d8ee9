/*
 * A panel of downloadable remote snapshots with three buttons: "Download Selected" (the OK
 * action), "Download All" and Cancel. Both download actions store their choice in the public
 * selectedSnapshots field and then set result 0, so callers read that field once the dialog ends.
 * Cancel notifies the snapshot session before closing.
 */
package com.alvero.snapshot.ui;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.OtherDialogPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.util2.FileAccessException;
import com.alvero.graph.SnapshotManager;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;

import java.awt.BorderLayout;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DownloadDialog extends OtherDialogPanel {
    @NotNull private final SnapshotManager session;
    @NotNull private final DownloadPanel snapshotPanel;

    /**
     * Empty until ok() or the Download All action fills it, so a cancelled dialog leaves it empty.
     */
    public @NotNull List<? extends ProtoDownloadableSnapshot> selectedSnapshots = List.of();

    public DownloadDialog(@NotNull SnapshotManager session, @NotNull List<? extends ProtoDownloadableSnapshot> list) {
        super();
        this.session = session;
        snapshotPanel = new DownloadPanel(list);
        add(snapshotPanel, BorderLayout.CENTER);
        setFocusComponent(snapshotPanel.getTableView());

        final var ok = getOkAction();
        ok.setText("Download Selected");
        ok.setOwnSized(true);

        final var downloadAll = new DownloadAllAction();
        downloadAll.setOwnSized(true);

        setButtons(ok, downloadAll, getCancelAction());
    }

    @Override
    public void ok() {
        selectedSnapshots = snapshotPanel.getSelectedSnapshots();
        if (selectedSnapshots.isEmpty()) {
            // Throwing before setResult keeps the dialog from ending with result 0 and an empty
            // selection.
            throw new FileAccessException("Please select snapshot to download");
        }
        setResult(0);
    }

    @Override
    public void cancel() {
        // The session is notified before the superclass closes the dialog.
        session.notifyChanged();
        super.cancel();
    }

    private final class DownloadAllAction extends MenuAction {
        public DownloadAllAction() {
            setText("Download All");
        }

        @Override
        public void performAction(@NotNull ActionContext event) {
            // Takes every snapshot, ignoring the table selection, and skips the empty check that
            // ok() makes.
            selectedSnapshots = snapshotPanel.getAllSnapshots();
            setResult(0);
        }
    }
}
