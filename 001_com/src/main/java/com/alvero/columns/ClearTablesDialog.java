/*
 * Shows a dialog listing table names in a single column sorted case-insensitively, preselecting
 * one table and marking each table in fullTables with a warning icon and a note. On confirm, ok()
 * reads the selection from the view, rejects an empty selection by throwing, and asks for a second
 * confirmation before the base dialog's ok() runs. The inner list reads tableNames and fullTables
 * from the outer instance while it renders, so the constructor assigns those fields before
 * building the view.
 */
package com.alvero.columns;

import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.ui.Dimens;
import com.alvero.ui.DialogPanel;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.util2.Dialogs;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.ArrayUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.log.Log;
import com.alvero.di.AppComponent2;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

final class ClearTablesDialog extends DialogPanel {
  @NotNull
  public static final String TITLE = "Clear Tables";
  @NotNull
  private final AppComponent2 session;
  @NotNull
  private final DataView<String> tableSelector;
  @NotNull
  private final String[] tableNames;
  @NotNull
  private final HashSet<String> fullTables;

  public ClearTablesDialog(@NotNull AppComponent2 session, @NotNull String[] tableNames, @NotNull HashSet<String> fullTables, @NotNull String selectedTable) {
    this.session = session;
    this.tableNames = tableNames;
    this.fullTables = fullTables;
    tableSelector = new ViewBuilder<>().withSource(new TableSelectionList()).withResizable().withAutoHeight(false).build();
    JPanel panel = new JPanel(new GridBagLayout());
    add(panel, "Center");
    TableScrollPane tbl = new TableScrollPane(tableSelector);
    panel.add(new JLabel("Select tables to clear:"), new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.CENTER, Fill.BOTH));
    panel.add(tbl, new GridConstraints(0, 2, 1, 1, 1.0, 1.0, Position.CENTER, Fill.BOTH));
    // If the preselected name is not among the model's items, the mismatch is only logged; nothing
    // is selected and the dialog still opens.
    if (!tableSelector.getTreeModel().contains(selectedTable))
      Log.error("selected table \"" + selectedTable + "\" is missing in the model: " + Arrays.asList(tableNames));
    else
      tableSelector.selectItem(selectedTable);
    setFocusComponent(tableSelector);
    getOkAction().setText("Clear");
  }

  @Override
  public void ok() {
    List<? extends String> result = getSelectedTables();
    // An empty selection is reported by throwing, so super.ok() is never reached on that path.
    if (result.isEmpty())
      throw new FileAccessException("No tables are selected");
    // Only answer index 0 ("Clear") lets super.ok() run; "Cancel" or any other return value leaves
    // the dialog as it was.
    if (Dialogs.showQuestionDialog("Are you sure you want to clear all rows in the following table(s):\n\n" + StringUtils.join(result, "\n", false), "Clear Tables", new String[]{"Clear", "Cancel"}, 0) == 0)
      super.ok();
  }

  @NotNull
  public final List<? extends String> getSelectedTables() {
    ArrayList<String> selected = tableSelector.getSelectedItems();
    return selected;
  }

  /**
   * Tree source for the selector: it is constructed from an empty array and supplies its rows
   * through getItems, which returns the enclosing dialog's tableNames array.
   */
  public final class TableSelectionList extends com.alvero.ak.table.ObservedTree {
    public TableSelectionList() {
      super(ArrayUtils.EMPTY_ARRAY);
      register(new Column<>("Name", String.CASE_INSENSITIVE_ORDER, new ColumnHtmlRenderer<String>() {
        @Override
        protected final void applyConfig(@NotNull CellState<? extends String> cell) {
          // Renders the name first; a table found in fullTables also gets an extra-small gap, the
          // thread pool's warning icon, another gap and the note text.
          String table = cell.value;
          appendText(table);
          if (fullTables.contains(table)) {
            appendGap(Dimens.SPACING_XS);
            appendIcon(session.getThreadPool().warningIcon);
            appendGap(Dimens.SPACING_XS);
            appendText("full - recording is stopped");
          }
        }
      }));
    }

    @Override
    @NotNull
    protected Object[] getItems() {
      return getTableNames();
    }

    @NotNull
    protected String[] getTableNames() {
      return tableNames;
    }
  }
}
