/*
 * Popup dialog that lets the user pick tables to clear from a selectable tree-table listing the
 * given names, then confirms before accepting. The inner model takes its elements from the
 * dialog's name array and marks each name found in the full-tables set with a warning. The
 * constructor builds the selector, lays it out, preselects the preferred name if the model holds
 * it, and renames the OK action to "Clear". onOk rejects an empty selection and asks a second
 * question before delegating to the superclass.
 */
package com.alvero.ae.calltree;

import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TableScrollPane;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ae.tree.TreeTableBuilder;
import com.alvero.annotations.NotNull;
import com.alvero.ag.log.Logger2;
import com.alvero.injection.ServiceComponent;
import com.alvero.support.ArrayUtil;
import com.alvero.support.Dialogs;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.ui.Anchor;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PopupContent;
import com.alvero.ui.Styles;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class ClearTablesDialog extends PopupContent {
  public static final @NotNull String TITLE = "Clear Tables";

  private final @NotNull ServiceComponent session;
  private final @NotNull ActionGroup<String> tableSelector;
  private final @NotNull String[] tableNames;
  /**
   * Holds the caller's set itself, not a copy; the Name column renderer reads it for each cell.
   */
  private final @NotNull HashSet<String> recordingTables;

  public final class TableModel extends ElementTreeModel2 {

    public TableModel() {
      super(ArrayUtil.EMPTY_ARRAY);

      addColumn(
          new TreeColumn<String>(
              "Name",
              String.CASE_INSENSITIVE_ORDER,
              new ElementBuilder<String>() {
                @Override
                protected final void configure(final @NotNull ActionContext<? extends String> cell) {
                  final String value = cell.value;
                  addLabel(value);

                  // full table
                  if (recordingTables.contains(value)) {
                    setStyle(Styles.GAP);
                    addText(session.getIcons().warningIcon);
                    setStyle(Styles.GAP);
                    addLabel("full - recording is stopped");
                  }
                }
              }));
    }

    /**
     * Reads the outer instance's array, so the model must be created after tableNames is assigned,
     * as the constructor does.
     */
    protected @NotNull String[] getTableNames() {
      return ClearTablesDialog.this.tableNames;
    }

    @Override
    protected @NotNull Object[] newElementArray() {
      return getTableNames();
    }
  }

  public ClearTablesDialog(
      final @NotNull ServiceComponent session,
      final @NotNull String[] tables,
      final @NotNull HashSet<String> fullTables,
      final @NotNull String preferred) {
    this.session = session;
    this.tableNames = tables;
    this.recordingTables = fullTables;
    // Must follow the three assignments above, because the model reads tableNames and the cell
    // renderer reads recordingTables and session.
    this.tableSelector = new TreeTableBuilder<String>().from(new TableModel()).expand().setSelectable(true).build();

    final JPanel header = new JPanel(new GridBagLayout());
    add(header, BorderLayout.CENTER);
    // This local shadows the field: it is the scroll pane wrapper, while this.tableSelector stays
    // the selector itself.
    final TableScrollPane tableSelector = new TableScrollPane(this.tableSelector);
    header.add(new JLabel("Select tables to clear:"),
        new GridConstraints(0, 0, 1, 1, 0, 0, Anchor.CENTER, Fill.BOTH));
    header.add(tableSelector, new GridConstraints(0, 2, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));

    // A preferred name missing from the list is only logged; construction goes on with nothing
    // preselected.
    if (!this.tableSelector.getDataModel().containsElement(preferred)) {
      Logger2.warn("selected table \"" + preferred + "\" is missing in the model: " + Arrays.asList(tables));
    } else {
      this.tableSelector.select(preferred);
    }

    setContent(this.tableSelector);
    getOkAction().setName("Clear");
  }

  @Override
  public void onOk() {
    // An empty selection raises SnapshotException, so super.onOk is never reached.
    final List<? extends String> tables = getSelectedTables();
    if (tables.isEmpty()) {
      throw new SnapshotException("No tables are selected");
    }

    final String text = "Are you sure you want to clear all rows in the following table(s):\n\n" + Strings.join(tables, "\n", false);
    // Option index 0 is "Clear" and is the default; any other answer, including Cancel, returns
    // without calling super.onOk.
    final int answer =
        Dialogs.showQuestionDialog(text, TITLE, new String[] {"Clear", "Cancel"}, 0);
    if (answer != 0) {
      return;
    }

    super.onOk();
  }

  /**
   * Returns what the selector reports as selected; onOk uses it to test for emptiness and to list
   * the names in the confirmation text.
   */
  public final @NotNull List<? extends String> getSelectedTables() {
    return tableSelector.getSelectedItems();
  }
}
