/*
 * Defines the four columns of a process table, Name, CPU, User and PID, each pairing a sort
 * comparator with a cell renderer. Rows that are not ProcessNode instances render empty in the
 * CPU, User and PID columns and sort with fallback values. The PID column is sorted ascending by
 * default.
 */
package com.alvero.ak.apps;

import com.alvero.attach.ProcessInfo;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.ValueFormat;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.ColumnDefinition;
import com.alvero.ui.table.ColumnTableModel;
import com.alvero.ak.table.DataView;
import com.alvero.ae.tree.SortOrder;
import com.alvero.util2.BooleanFlag;
import com.alvero.util2.MathUtils;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

public final class ProcessColumns extends ColumnTableModel<Node> {

  public ProcessColumns() {
    addColumn(new Column<Node>("Name", new NameComparator(), new NameColumn()));
    // Rows that are not processes get -1, so they sort below any non-negative CPU usage. A null
    // flag is passed because only the number is needed for sorting.
    addColumn(new Column<Node>("CPU", Comparator.comparingInt(e -> {
      if (e instanceof ProcessNode) {
        return ((ProcessNode)e).getCpuUsage((BooleanFlag)null);
      }
      return -1;
    }), new CpuColumn(),
                                                      "Process CPU usage"));
    // Rows that are not processes compare as a null user, the same as processes without a user,
    // and compareNullable decides how nulls order.
    addColumn(new Column<Node>("User", (e1, e2) -> {
      return MathUtils.compareNullable(e1 instanceof ProcessNode ? ((ProcessNode)e1).getInfo().user : null,
                                   e2 instanceof ProcessNode ? ((ProcessNode)e2).getInfo().user : null);
    }, new UserColumn(),
                                                      "Process user"));
    // Rows that are not processes sort as PID 0.
    addColumn(new Column<Node>("PID", Comparator.<Object>comparingInt(
      n -> n instanceof ProcessNode ? ((ProcessNode)n).getInfo().pid : 0),
                                                      new ProcessColumns.PidColumn(),
                                                      "Process ID").withSortOrder(SortOrder.ASC));
  }

  /**
   * Orders rows by group order first and by name only within the same group. For example, a node
   * with group order 0 comes before one with order 1, whatever their names.
   */
  private static final class NameComparator implements Comparator {
    public int compareProcesses(@NotNull Node o1, @NotNull Node o2) {
      int order1 = o1.getGroupOrder();
      int order2 = o2.getGroupOrder();
      if (order1 == order2) {
        return o1.compareByName(o2);
      }
      return Integer.compare(order1, order2);
    }

    @Override
    public int compare(@NotNull Object o1, @NotNull Object o2) {
      return compareProcesses((Node)o1, (Node)o2);
    }

  }

  private static final class UserColumn extends ColumnHtmlRenderer<Node> {

    @Override
    protected void render(@NotNull CellState<? extends Node> s) {
      final Node title = s.value;
      if (title instanceof ProcessNode) {
        final ProcessInfo info = ((ProcessNode)title).getInfo();
        if (info.user != null) {
          appendText(info.user);
        }
      }
    }

  }

  /**
   * Shows a process's CPU usage as a value out of 100, hiding the number itself.
   */
  private static final class CpuColumn extends FormattedValue {
    public CpuColumn() {
      super(ValueFormat.HIDE_VALUE);
    }

    protected void renderCpu(@NotNull Node title) {
      if (!(title instanceof ProcessNode)) {
        clearValue();
        return;
      }
      BooleanFlag flag = new BooleanFlag();
      // getCpuUsage sets the flag when the value can be shown. For example, usage 37 with the flag
      // set displays as 37 of 100, and without the flag the cell is cleared.
      long total = ((ProcessNode)title).getCpuUsage(flag);
      setValue(total);
      if (flag.isSet()) {
        setTotal(100L);
      } else {
        clearValue();
      }
    }

    @Override
    protected void update(@NotNull Object value) {
      renderCpu((Node)value);
    }
  }

  private static final class PidColumn extends ColumnHtmlRenderer<Node> {
    public PidColumn() {
      setAlignment(ColumnDefinition.HorizontalAlignment.RIGHT);
    }

    @Override
    protected void render(@NotNull CellState<? extends Node> s) {
      final Object value = s.value;
      // Rows that are not processes leave the cell blank.
      if (value instanceof ProcessNode) {
        appendText(Integer.toString(((ProcessNode)value).getInfo().pid));
      }
    }
  }

  private static final class NameColumn extends ColumnHtmlRenderer {
    @Override
    protected void render(@NotNull final CellState s) {
      ((Node)s.value).renderName(s, this);
    }

    protected void updateCell(@NotNull DataView<?> view, @NotNull Node value) {
      value.getName();
    }

    @Override
    protected void renderValue(@NotNull DataView view, @NotNull Object value) {
      updateCell(view, (Node)value);
    }
  }

}
