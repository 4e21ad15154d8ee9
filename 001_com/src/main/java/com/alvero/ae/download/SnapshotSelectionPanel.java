/*
 * Lays out the download dialog's content: a label above a scrollable table of the remote
 * snapshots, built from a SnapshotTable model. It hands its selection, or the model's full source
 * list, back to SnapshotDownloadDialog. A callback set on the table calls the enclosing dialog's
 * accept2 directly, so the panel must sit inside that dialog.
 */
package com.alvero.ae.download;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.SwingUtils;

import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

final class SnapshotSelectionPanel extends JPanel {
  @NotNull private final ActionGroup<ProtoDownloadableSnapshot> table;
  @NotNull private final SnapshotTable tableModel;

  public SnapshotSelectionPanel(
      @NotNull ServiceComponent service, @NotNull List<? extends ProtoDownloadableSnapshot> snapshots) {
    super(new GridBagLayout());
    ActionDispatcher.install(this);

    // The model is kept so getAllSnapshots can reach its source list.
    tableModel = new SnapshotTable(service, snapshots);
    table = new TreeTableBuilder<ProtoDownloadableSnapshot>()
        .from(tableModel)
        .setFilters(tree -> {
          // Delegates to the dialog; if nothing is selected, accept2 throws and the dialog stays
          // open.
          downloadSelected();
          return true;
        })
        .expand()
        .setSelectable(false)
        .build();

    add(SwingUtils.createLabelFor("Choose remote snapshots to download", table), new GridConstraints(
        0, 1, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 5, 0)));

    TableScrollPane scroll = new TableScrollPane(table);
    Dimension preferredSize = scroll.getPreferredSize();
    // Only the width is fixed at 800; the height stays at what the scroll pane computes.
    preferredSize.width = 800;
    scroll.setPreferredSize(preferredSize);
    add(scroll, new GridConstraints(0, 2, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
  }

  private void downloadSelected() {
    // requireNonNull fails if the panel has not been added to a SnapshotDownloadDialog.
    SnapshotDownloadDialog dialog =
        Preconditions2.requireNonNull(SwingUtils.getAncestorOfClass(SnapshotDownloadDialog.class, table));
    dialog.accept2();
  }

  @NotNull
  public JComponent getTable() {
    ActionGroup<ProtoDownloadableSnapshot> table = this.table;
    if (table == null) {
        throw new IllegalStateException("Method must not return null");
    }

    return table;
  }

  @NotNull
  public List<? extends ProtoDownloadableSnapshot> getSelectedSnapshots() {
    ArrayList<? extends ProtoDownloadableSnapshot> selected = table.getSelectedItems();
    if (selected == null) {
        throw new IllegalStateException("Method must not return null");
    }

    return selected;
  }

  @NotNull
  public List<? extends ProtoDownloadableSnapshot> getAllSnapshots() {
    // Returns the list passed to the constructor, regardless of which rows the table shows.
    List<? extends ProtoDownloadableSnapshot> source = tableModel.source;
    if (source == null) {
        throw new IllegalStateException("Method must not return null");
    }

    return source;
  }
}
