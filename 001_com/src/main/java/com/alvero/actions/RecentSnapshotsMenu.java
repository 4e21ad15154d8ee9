/*
 * A popup of recently opened snapshots, rebuilt from the component's snapshot history each time
 * prepare runs. Each entry opens its file through OpenSnapshotAction.openSnapshot and is enabled
 * only while its history entry reports it available.
 */
package com.alvero.actions;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.SnapshotHistory;
import com.alvero.snapshot.SnapshotInfo;
import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.PopupStyle;
import com.alvero.ui.context.ActionContext;

import java.util.ArrayList;

public final class RecentSnapshotsMenu extends ActionGroup {

  @NotNull
  private final ServiceComponent context;

  public RecentSnapshotsMenu(@NotNull ServiceComponent context) {
    this.context = context;
    setDisplayMode(PopupStyle.POPUP);
    setName("Recent Snapshots{R}");
  }

  @Override
  public void prepare(@NotNull ActionContext ctx) {
    // Clearing first keeps repeated prepares from piling up duplicate items.
    clear();
    // The check runs before the decrement. With 15 entries, indices 14 down to 5 are added, and
    // the 11th pass sees 0 and stops, so at most 10 are listed.
    int max = 10;
    ArrayList<SnapshotHistory.Entry> infos = this.context.getRecentSnapshots().getEntries(false);
    // newest entries are at the end of the list
    for (int i = infos.size() - 1; i >= 0; i--) {
      SnapshotHistory.Entry info = infos.get(i);
      if (max-- <= 0) {
        break;
      }
      add(new RecentSnapshotItem(info));
    }
    // With an empty history the whole submenu is disabled rather than shown empty.
    setEnabled(size() > 0);
  }

  private final class RecentSnapshotItem extends AppAction {
    @NotNull
    private final SnapshotHistory.Entry snapshot;

    public RecentSnapshotItem(@NotNull SnapshotHistory.Entry info) {
      snapshot = info;
      setName(Database.describeFile(snapshot.getFile()));
      setSmallIcon(SnapshotInfo
          .getIcon(
              snapshot.getFile(), context.getIconSet()));
    }

    @Override
    public void perform(@NotNull ActionContext ctx) {
      OpenSnapshotAction.openSnapshot(context,
          snapshot.getFile());
    }

    /**
     * Availability is checked again on each prepare, so a snapshot that goes missing greys out
     * without a rebuild.
     */
    @Override
    public void prepare(@NotNull ActionContext ctx) {
      setEnabled(snapshot.isAvailable());
    }
  }
}
