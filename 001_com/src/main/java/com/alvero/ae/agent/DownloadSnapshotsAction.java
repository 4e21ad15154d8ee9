/*
 * Menu action that lists the snapshots held by the remote agent, drops those whose digest matches
 * a local snapshot, and lets the user choose which of the rest to download. perform first fetches
 * the remote list inside a transaction. A progress dialog then refreshes the local snapshot store
 * and builds a digest set from it for the comparison. The chosen snapshots, the agent and the
 * server info go to the session's snapshot downloader.
 */
package com.alvero.ae.agent;

import com.alvero.ui.MenuIcons;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.Tooltip;
import com.alvero.ui.context.ActionContext;
import com.alvero.app.Session;
import lib.collections.DigestSet;
import com.alvero.util.Dialogs;
import com.alvero.client.AgentClient;
import com.alvero.annotations.NotNull;
import com.alvero.server.ServerInfo;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;
import com.alvero.snapshot.ui.DownloadDialog;
import com.alvero.snapshots.Snapshot;
import com.alvero.snapshots.SnapshotStore;

import java.util.ArrayList;
import java.util.List;

final class DownloadSnapshotsAction extends ProfilingMenuAction {
    public DownloadSnapshotsAction(@NotNull ConfigContext controller) {
        super(controller);
        bindSetting(getSettings().downloadSnapshots);
    }

    @Override
    public void perform(@NotNull ActionContext actionContext) {
        // A null result ends the action with no message, while an empty list tells the user there
        // is nothing to download.
        final List<ProtoDownloadableSnapshot> remoteSnapshots =
                runInTransaction((session, fractionWork) -> agent.getDownloadableSnapshots());
        if (remoteSnapshots == null) return;

        if (remoteSnapshots.isEmpty()) {
            Dialogs.showMessage("No snapshots to download");
            return;
        }

        final ArrayList<ProtoDownloadableSnapshot> newSnapshots = new ArrayList<>();
        final Session ctx = context.getSession();
        // Server info is read before any dialog opens and is reused for the download call at the
        // end.
        final ServerInfo serverInfo = context.getModel().getClassSet().getSource().getServerInfo();
        new ProgressDialog("Analyzing Local Snapshots...", 1, session -> {
            session.setIndeterminate(true);

            final SnapshotStore snapshotStore = ctx.getSnapshotStore();
            // Refreshing first means the digest comparison uses the store's current contents
            // rather than an older listing.
            snapshotStore.refresh();
            final DigestSet localSnapshotDigests = new DigestSet();
            for (Snapshot snapshot : snapshotStore.getSnapshots()) {
                localSnapshotDigests.add(snapshot.digest);
            }

            for (ProtoDownloadableSnapshot remoteSnapshot : remoteSnapshots) {
                // With the debug flag set, every remote snapshot is offered even if it already
                // exists locally. Otherwise a snapshot is kept only when its digest is missing
                // from the local set. For example, remote A and B with A's digest found locally
                // leaves just B.
                if (AgentClient.debugSnapshotDownload ||
                        !localSnapshotDigests.contains(remoteSnapshot.getDigest())) {
                    newSnapshots.add(remoteSnapshot);
                }
            }
        });
        // All remote snapshots may already exist locally, which gives the same message as an empty
        // remote list.
        if (newSnapshots.isEmpty()) {
            Dialogs.showMessage("No snapshots to download");
            return;
        }

        final DownloadDialog downloadDialog = new DownloadDialog(ctx, newSnapshots);
        downloadDialog.showDialog("Download Snapshots");
        // If the user selects nothing in the dialog, the downloader is never called.
        if (!downloadDialog.selectedSnapshots.isEmpty()) {
            ctx.getSnapshotDownloader().download(agent, downloadDialog.selectedSnapshots, serverInfo);
        }
    }

    @NotNull
    public DownloadSnapshotsPanel createDownloadSnapshotsPanel() {
        return new DownloadSnapshotsPanel(context);
    }

    @NotNull
    @Override
    public ActionItem createPopupComponent() {
        return createDownloadSnapshotsPanel();
    }

    static final class DownloadSnapshotsPanel extends ActionItem {
        public DownloadSnapshotsPanel(@NotNull ConfigContext controller) {
            super(controller);
            final Tooltip tooltip = new Tooltip();
            ActionEntry entry = new ActionEntry(getOwner(), "Download remote snapshots", tooltip, MenuIcons.excessiveGc);
            tooltip.addText(
                "Download from the remote machine the snapshots missing on your local machine.\n\n" +
                    "Use this feature to access snapshots automatically created via triggers or the profiler API,\n" +
                    "or memory snapshots which you did not immediately download after you captured them.");
            add(entry);
        }

        @Override
        protected void updateState() {}
    }
}
