/*
 * Builds a Swing panel of checkboxes for choosing which columns of an event table are shown and
 * which are used for grouping, then writes those choices back to a ColumnSelection. The
 * constructor lays out sections on a GridBuilder and records each checkbox in one of two maps
 * keyed by column name. It then loads the initial checked state from the selection. A group-by box
 * is enabled only while the show box with the same key is checked, and every checkbox click
 * re-applies that rule. saveSelection rebuilds the selection from the maps, so it relies on the
 * constructor having filled them.
 */
package com.alvero.columns;

import com.alvero.ui.BasePanel;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.Padding;
import com.alvero.ui.SectionLabel;
import com.alvero.graph.AggregateType;
import com.alvero.graph.DelegatingNode;
import com.alvero.graph.DerivedNode2;
import com.alvero.graph.EventColumn;
import com.alvero.graph.EventTable;
import com.alvero.graph.NodeKind;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class ColumnsPanel extends BasePanel
{
    /**
     * Keyed by column name, or by name plus an aggregate suffix for Min/Max boxes. A repeated key
     * replaces the earlier box in the map, so only the last box for that key is loaded and saved.
     */
    private final HashMap<String, JCheckBox> showBoxes = new HashMap<>();
    /**
     * Every key here also has a show box under the same name, because createGroupByBox is always
     * called right after createShowBox("Show", c) for the same column; updateGroupByEnabled
     * depends on this.
     */
    private final HashMap<String, JCheckBox> groupByBoxes = new HashMap<>();

    public ColumnsPanel(@NotNull EventTable table, @NotNull NodeKind nodeKind, @NotNull ColumnSelection selection) {
        GridBuilder grid = new GridBuilder(10);
        grid.addComponent(new SectionLabel("Own columns of the table"));
        grid.addPadding(new Padding());

        boolean hasAggregates = false;
        EventColumn[] columns = table.getColumns();
        if (columns.length != 0) grid.addSeparator();
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, columnsLength = columns.length; i < columnsLength; i++) {
            EventColumn c = columns[i];

            grid.addTitle(c.getName());
            addCheckBox(grid, createShowBox("Show", c));
            addCheckBox(grid, createGroupByBox(c));

            // Delegating nodes get only a show box, labelled with the statistic name and the "(*)"
            // marker and keyed by the node's own name.
            for (DelegatingNode node : nodeKind.getDelegatingNodes(c)) {
                addCheckBox(grid, createShowBox(node.aggregateType.getStatName() + " (*)", node));
                hasAggregates = true;
            }

            grid.endSection();
        }

        // The footnote for the "(*)" marker appears only if at least one delegating node was
        // added.
        if (hasAggregates) {
            grid.addSeparator();
            grid.addNote("* - will be visible only when grouping by other columns");
        }
        grid.addSeparator();

        addShowOnlySection(grid, table.startTimeColumn);
        addShowOnlySection(grid, table.endTimeColumn);
        addShowOnlySection(grid, table.durationColumn);
        addShowOnlySection(grid, nodeKind.getParentColumn(table));
        addShowOnlySection(grid, nodeKind.getChildCountColumn(table));
        addShowOnlySection(grid, table.idColumn);

        // The separator is added only when a thread or stack section will follow.
        if (table.threadColumn != null || table.stackColumn != null) grid.addSeparator();

        addColumnSection(grid, table.threadColumn);
        addColumnSection(grid, table.stackColumn);

        if (table.contextColumn != null) grid.addSeparator();

        addColumnSection(grid, table.contextColumn);

        DerivedNode2[] stats = nodeKind.getDependentStatistics(table);
        if (stats.length != 0) {
            grid.addSeparator();
            grid.addComponent(new SectionLabel("Statistics for dependent tables"));
            grid.addPadding(new Padding());
            grid.addSeparator();

            for (DerivedNode2 c : stats) {
                // Only CNT and SUM statistics get a section, and any other aggregate type is
                // skipped. A time-based SUM also gets Min and Max boxes keyed as the name plus
                // that type's suffix, so three selection keys share one title.
                if (c.aggregateType == AggregateType.CNT) {
                    grid.addTitle(c.getName());
                    addCheckBox(grid, createShowBox("Show", c));
                    grid.endSection();
                } else if (c.aggregateType == AggregateType.SUM) {
                    grid.addTitle(c.getName());
                    addCheckBox(grid, createShowBox("Sum", c));
                    if (c.isTimeBased()) {
                        addCheckBox(grid, createShowBox("Min", c, AggregateType.MIN.suffix));
                        addCheckBox(grid, createShowBox("Max", c, AggregateType.MAX.suffix));
                    }
                    grid.endSection();
                }
            }
        }

        // The saved state is applied only after every box exists, so every key present in the maps
        // gets looked up.
        for (Map.Entry<String, JCheckBox> entry : groupByBoxes.entrySet()) {
            String name = entry.getKey();
            entry.getValue().setSelected(selection.isGroupBySelected(name));
        }

        for (Map.Entry<String, JCheckBox> entry : showBoxes.entrySet()) {
            String name = entry.getKey();
            entry.getValue().setSelected(selection.isShown(name));
        }
        add(grid.build(), BorderLayout.CENTER);

        // This runs after the show boxes are checked, so the initial enabled state of each
        // group-by box matches the loaded selection.
        updateGroupByEnabled();
    }

    private void addCheckBox(@NotNull GridBuilder builder, @NotNull JCheckBox checkBox) {
        builder.add(checkBox).indent(5);
    }

    // null-permitting
    private void addColumnSection(@NotNull GridBuilder builder, @Nullable EventColumn column) {
        if (column == null) return;
        builder.addTitle(column.getName());
        addCheckBox(builder, createShowBox("Show", column));
        addCheckBox(builder, createGroupByBox(column));
        builder.endSection();
    }

    private void addShowOnlySection(@NotNull GridBuilder builder, @Nullable EventColumn column) {
        if (column == null) return;
        builder.addTitle(column.getName());
        addCheckBox(builder, createShowBox("Show", column));
        builder.endSection();
    }

    private JCheckBox createShowBox(@NotNull String action, @NotNull EventColumn c) {
        return createShowBox(action, c, null);
    }

    private JCheckBox createShowBox(@NotNull String action, @NotNull EventColumn c, @Nullable String suffix) {
        JCheckBox checkBox = createCheckBox(action);
        // Without a suffix the key is the column name itself, so plain show boxes and group-by
        // boxes for one column share the same key.
        String name = suffix == null ? c.name : c.name + suffix;
        showBoxes.put(name, checkBox);
        return checkBox;
    }

    private JCheckBox createGroupByBox(@NotNull EventColumn c) {
        JCheckBox checkBox = createCheckBox("Group by");
        groupByBoxes.put(c.name, checkBox);
        return checkBox;
    }

    private JCheckBox createCheckBox(@NotNull String name) {
        JCheckBox checkBox = ComponentUtils.createCheckBox(name);
        // Any click on any box re-evaluates every group-by box, not only the one paired with the
        // clicked box.
        checkBox.addActionListener(e -> updateGroupByEnabled());
        return checkBox;
    }

    private void updateGroupByEnabled() {
        for (Map.Entry<String, JCheckBox> entry : groupByBoxes.entrySet()) {
            // Disabling a box does not clear it, so a checked group-by box stays checked and is
            // still saved.
            entry.getValue().setEnabled(showBoxes.get(entry.getKey()).isSelected());
        }
    }

    public void saveSelection(@NotNull ColumnSelection selection) {
        // The selection is cleared first so that keys whose boxes are now unchecked do not stay
        // selected.
        selection.clear();

        for (Map.Entry<String, JCheckBox> entry : showBoxes.entrySet()) {
            if (entry.getValue().isSelected()) {
                selection.addShown(entry.getKey());
            }
        }

        for (Map.Entry<String, JCheckBox> entry : groupByBoxes.entrySet()) {
            if (entry.getValue().isSelected()) {
              selection.addGroupBy(entry.getKey());
            }
        }
    }
}
