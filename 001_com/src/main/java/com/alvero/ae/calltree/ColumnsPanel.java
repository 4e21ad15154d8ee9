/*
 * Builds a popup grid of check boxes for choosing which columns of an event table are shown and
 * which are grouped by, then writes those choices back into a TableSet. The constructor lays out
 * rows for the table's own data columns, its fixed columns, the optional primary, frame and
 * exception columns, and the dependent-table statistics. Each box is registered in one of two maps
 * keyed by column name. Current state is loaded from the TableSet once layout is done. Every click
 * re-runs updateEnabledState, and saveSelection replaces the TableSet contents with the ticked
 * keys.
 */
package com.alvero.ae.calltree;

import com.alvero.ui.ColorLine;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.PopupContent;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TitleLabel;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.AggregateColumn;
import com.alvero.snapshot.AggregateTable;
import com.alvero.snapshot.AggregationKind;
import com.alvero.snapshot.DerivedNode;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JCheckBox;

final class ColumnsPanel extends PopupContent {
  /**
   * Keyed by column name, or by name plus an aggregation suffix for Min/Max boxes. Putting a key a
   * second time replaces the earlier box, so only the last box with that key is loaded and saved.
   */
  private final HashMap<String, JCheckBox> showBoxes = new HashMap<String, JCheckBox>();
  /**
   * Keyed by column name. Every group box here is created right after a show box for the same
   * column, which updateEnabledState relies on.
   */
  private final HashMap<String, JCheckBox> groupBoxes = new HashMap<String, JCheckBox>();

  public ColumnsPanel(@NotNull EventTable eventTable, @NotNull AggregateTable aggregateTable, @NotNull TableSet tableSet) {
    GridBuilder builder = new GridBuilder(10);

    builder.addHeader(new TitleLabel("Own columns of the table"));
    builder.addSeparator(new ColorLine());
    EventColumn[] columns = eventTable.getDataColumns();
    if (columns.length != 0) {
      builder.addGap();
    }
    boolean hasDerivedColumns = false;
    for (EventColumn column : columns) {
      builder.startRow(column.getName());
      addBox(builder, createShowBox("Show", column));
      addBox(builder, createGroupBox(column));
      for (DerivedNode d : aggregateTable.columnsFor(column)) {
        // Each derived node gets its own show box under the node's name. The "(*)" in the label
        // points to the note added below.
        addBox(builder, createShowBox(d.aggregation.getDisplayName() + " (*)", d));
        hasDerivedColumns = true;
      }
      builder.endRow();
    }
    // The note is added only when at least one derived box was created.
    if (hasDerivedColumns) {
      builder.addGap();
      builder.addNote("* - will be visible only when grouping by other columns");
    }
    builder.addGap();
    addSimpleColumn(builder, eventTable.timeColumn);
    addSimpleColumn(builder, eventTable.endTimeColumn);
    addSimpleColumn(builder, eventTable.aggregateColumn);
    addSimpleColumn(builder, aggregateTable.getNode(eventTable));
    addSimpleColumn(builder, aggregateTable.getEntry(eventTable));
    addSimpleColumn(builder, eventTable.objectColumn);
    // A gap is added only when the following block will produce at least one row, so empty tables
    // get no stray spacing.
    if (eventTable.primaryColumn != null || eventTable.frameColumn != null) {
      builder.addGap();
    }
    addColumnOptions(builder, eventTable.primaryColumn);
    addColumnOptions(builder, eventTable.frameColumn);
    if (eventTable.exceptionColumn != null) {
      builder.addGap();
    }
    addColumnOptions(builder, eventTable.exceptionColumn);

    AggregateColumn[] aggregateColumns = aggregateTable.getColumns(eventTable);
    if (aggregateColumns.length != 0) {
      builder.addGap();
      builder.addHeader(new TitleLabel("Statistics for dependent tables"));
      builder.addSeparator(new ColorLine());
      builder.addGap();
      for (AggregateColumn ac : aggregateColumns) {
        // Only CNT and SUM columns get a row; any other aggregation kind is skipped entirely.
        if (ac.aggregation == AggregationKind.CNT) {
          builder.startRow(ac.getName());
          addBox(builder, createShowBox("Show", ac));
          builder.endRow();
        } else if (ac.aggregation == AggregationKind.SUM) {
          builder.startRow(ac.getName());
          addBox(builder, createShowBox("Sum", ac));
          // Marker sum columns also get Min and Max boxes. Their keys are the column name followed
          // by that kind's suffix, so they are saved independently of the Sum box.
          if (ac.isMarker()) {
            addBox(builder, createBox("Min", ac, AggregationKind.MIN.suffix));
            addBox(builder, createBox("Max", ac, AggregationKind.MAX.suffix));
          }
          builder.endRow();
        }
      }
    }

    // State is loaded only after every box exists, so both maps are complete here.
    for (Map.Entry<String, JCheckBox> me : groupBoxes.entrySet()) {
      String action = me.getKey();
      JCheckBox cb = me.getValue();
      cb.setSelected(tableSet.isAvailable(action));
    }

    for (Map.Entry<String, JCheckBox> me : showBoxes.entrySet()) {
      String action = me.getKey();
      JCheckBox cb = me.getValue();
      cb.setSelected(tableSet.isSelected(action));
    }

    add(builder.getPanel(), BorderLayout.CENTER);
    // setSelected does not fire action events, so the listeners did not run during loading. This
    // call syncs the enabled state once by hand.
    updateEnabledState();
  }

  private void addBox(@NotNull GridBuilder builder, @NotNull JCheckBox checkBox) {
    builder.addComponent(checkBox).setLeftGap(5);
  }

  private void addColumnOptions(@NotNull GridBuilder builder, @Nullable EventColumn column) {
    if (column == null) {
      return;
    }
    builder.startRow(column.getName());
    addBox(builder, createShowBox("Show", column));
    addBox(builder, createGroupBox(column));
    builder.endRow();
  }

  private void addSimpleColumn(@NotNull GridBuilder builder, @Nullable EventColumn column) {
    if (column == null) {
      return;
    }
    builder.startRow(column.getName());
    addBox(builder, createShowBox("Show", column));
    builder.endRow();
  }

  private JCheckBox createShowBox(@NotNull String name, @NotNull EventColumn column) {
    return createBox(name, column, null);
  }

  private JCheckBox createBox(@NotNull String name, @NotNull EventColumn column, @Nullable String suffix) {
    JCheckBox cb = createCheckBox(name);
    // With no suffix the key is just the column name, matching the key used by createGroupBox.
    String key = suffix == null ? column.name : column.name + suffix;
    showBoxes.put(key, cb);
    return cb;
  }

  private JCheckBox createGroupBox(@NotNull EventColumn column) {
    JCheckBox cb = createCheckBox("Group by");
    groupBoxes.put(column.name, cb);
    return cb;
  }

  private JCheckBox createCheckBox(@NotNull String name) {
    JCheckBox cb = SwingUtils.createCheckBox(name);
    // Show boxes carry this listener too, so ticking or unticking a show box immediately enables
    // or disables its group box.
    cb.addActionListener(e -> updateEnabledState());
    return cb;
  }

  // Grouping by a column is only possible while that column is shown
  private void updateEnabledState() {
    for (Map.Entry<String, JCheckBox> me : groupBoxes.entrySet()) {
      String action = me.getKey();
      JCheckBox groupBox = me.getValue();
      JCheckBox showBox = showBoxes.get(action);
      // Uses the show box registered under the same key; a group box is enabled only while that
      // show box is ticked.
      groupBox.setEnabled(showBox.isSelected());
    }
  }

  public void applyTo(@NotNull TableSet tableSet) {
    saveSelection(tableSet);
  }

  public void saveSelection(@NotNull TableSet tableSet) {
    // Clearing first drops keys whose boxes are now unticked. Only isSelected is checked, so a
    // disabled group box that is still ticked is saved as available.
    tableSet.clear();
    for (Map.Entry<String, JCheckBox> me : showBoxes.entrySet()) {
      String action = me.getKey();
      JCheckBox cb = me.getValue();
      if (cb.isSelected()) {
        tableSet.select(action);
      }
    }
    for (Map.Entry<String, JCheckBox> me : groupBoxes.entrySet()) {
      String action = me.getKey();
      JCheckBox cb = me.getValue();
      if (cb.isSelected()) {
        tableSet.addAvailable(action);
      }
    }
  }
}
