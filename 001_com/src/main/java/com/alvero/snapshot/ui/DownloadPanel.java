/*
 * A grid panel inside DownloadDialog, with a label above a scrolling table of remote snapshots
 * backed by SnapshotTableModel. The table's filter callback looks up the enclosing DownloadDialog
 * and calls its ok(), so the panel must already sit inside that dialog when the callback runs. The
 * getters give the dialog three things: the table component to focus, the rows the user selected,
 * and the full list passed in.
 */
package com.alvero.snapshot.ui;

import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.Position;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ComponentUtils;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.util2.Checks;
import com.alvero.protocol.generated.ProtoDownloadableSnapshot;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

final class DownloadPanel extends JPanel {
    @NotNull private final SnapshotTableModel model;
    @NotNull private final DataView<ProtoDownloadableSnapshot> table;

    public DownloadPanel(@NotNull List<? extends ProtoDownloadableSnapshot> list) {
        super(new GridBagLayout());
        UsageStatistics.withClassName(this);
        model = new SnapshotTableModel(list);
        table =
            new ViewBuilder<ProtoDownloadableSnapshot>()
                .withSource(model)
                .withFilter(view -> {
                    confirmSelection();
                    return true;
                })
                .withResizable()
                .build();

        Component label = ComponentUtils.createLabelFor("Choose remote snapshots to download", table);
        add(label, new GridConstraints(0, 1, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, 5, 0)));

        final TableScrollPane scroll = new TableScrollPane(table);
        final Dimension size = scroll.getPreferredSize();
        // Only the width is forced to 800 pixels; the height the scroll pane computed is kept.
        size.width = 800;
        scroll.setPreferredSize(size);
        add(scroll, new GridConstraints(0, 2, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
    }

    private void confirmSelection() {
        // Searches the containing components from the table upward; when no DownloadDialog is
        // found, Checks.fail() is called before the ok() call.
        DownloadDialog dialog = ComponentUtils.findAncestor(DownloadDialog.class, table);
        if (dialog == null) {
            Checks.fail();
        }

        // ok() throws if nothing is selected yet, so a confirmation with an empty selection does
        // not close the dialog.
        dialog.ok();
    }

    public @NotNull JComponent getTableView() {
        DataView<ProtoDownloadableSnapshot> result = table;
        return result;
    }

    public @NotNull List<? extends ProtoDownloadableSnapshot> getSelectedSnapshots() {
        // Reflects the table's current selection, not the model's full row list.
        ArrayList<ProtoDownloadableSnapshot> result = table.getSelectedItems();
        return result;
    }

    public @NotNull List<? extends ProtoDownloadableSnapshot> getAllSnapshots() {
        // Returns the exact list given to the constructor, not the model's internal copy.
        List<? extends ProtoDownloadableSnapshot> result = model.snapshotList;
        return result;
    }
}
