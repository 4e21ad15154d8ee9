/*
 * Ctrl+W action that closes the snapshot in focus by removing its database from the agent
 * registry.
 */
package com.alvero.actions;

import com.alvero.ae.action.AppAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.Sessions;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.NullChecks;
import com.alvero.sessions.AgentRegistry;
import com.alvero.snapshot.Database;

public final class CloseSnapshotAction extends AppAction {
  @NotNull
  private final AgentRegistry snapshotManager;

  public CloseSnapshotAction(@NotNull AgentRegistry se) {
    snapshotManager = se;
    setName("Close Snapshot{C}");
    setDescription("Open or manage existing snapshots");
    setAcceleratorFromText("control W");
  }

  @Override
  public void perform(@NotNull ActionContext ac) {
    Database database = NullChecks.requireNonNull(Sessions.currentSnapshot(ac));
    snapshotManager.removeSession(database);
  }

  @Override
  public void prepare(@NotNull ActionContext ac) {
    Database database = Sessions.currentSnapshot(ac);
    // Enabled only when a snapshot is current and it has no live controller; perform relies on
    // this and fails fast through requireNonNull if the snapshot is gone by then.
    setEnabled(database != null && database.getLiveController() == null);
  }
}
