/*
 * Defines the four columns of a process tree table, Name, CPU, User and PID, each pairing a header
 * with a comparator for sorting and a renderer for its cells. Nodes that are not ProcessNode
 * instances get fixed sort keys in the CPU and PID columns and no text in the User and PID cells.
 * The PID column is set to ascending sort order.
 */
package com.alvero.ae.applist;

import com.alvero.annotations.NotNull;
import com.alvero.attach.ProcessInfo2;
import com.alvero.support.MutableFlag;
import com.alvero.support.Utils;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ui.tree.ElementSpec;
import com.alvero.ae.tree.ColumnSet;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.ValueBar;
import com.alvero.ui.ValueDisplayMode;

import java.util.Comparator;

public final class ProcessTableColumns extends ColumnSet<TreeNode> {
  public ProcessTableColumns() {
    add(new TreeColumn<>("Name", new NameComparator(), new ProcessNameRenderer()));
    // Non-process nodes use -1 as their key, so they sort below any process whose getPort value is
    // zero or more.
    add(new TreeColumn<>("CPU",
      Comparator.comparingInt(a -> a instanceof ProcessNode ? ((ProcessNode)a).getPort((MutableFlag)null) : -1),
      new CpuRenderer(),
      "Process CPU usage"));
    // Non-process nodes take part in this comparison as a null user.
    add(new TreeColumn<>("User",
      (a, b) -> Utils.compareStringsIgnoreCase((a instanceof ProcessNode ? ((ProcessNode)a).getProcess().user : null), (b instanceof ProcessNode ? ((ProcessNode)b).getProcess().user : null)),
      new UserRenderer(),
      "Process user"));
    // Non-process nodes take 0 as their key, so in ascending order they come before any process
    // with a positive PID.
    add(new TreeColumn<>("PID",
      Comparator.comparingInt(a -> a instanceof ProcessNode ? (((ProcessNode)a).getProcess().pid) : 0),
      new PidRenderer(),
      "Process ID").withSortOrder(SortOrder.ASC));
  }

  /**
   * Orders first by getSortOrder and falls back to compareName only on ties; for example, sort
   * orders 1 and 2 give a negative result without comparing names.
   */
  private static final class NameComparator implements Comparator {
    @Override
    public int compare(@NotNull Object a, @NotNull Object b) {
      // The raw Comparator entry point casts both arguments to TreeNode and delegates to the typed
      // overload below.
      return compare((TreeNode)a, (TreeNode)b);
    }

    public int compare(@NotNull TreeNode a, @NotNull TreeNode b) {
      int u = a.getSortOrder();
      int v = b.getSortOrder();
      if (u == v) {
        return a.compareName(b);
      }
      else {
        return Integer.compare(u, v);
      }
    }
  }

  private static final class ProcessNameRenderer extends ElementBuilder {
    @Override
    protected void configure(@NotNull ActionContext ctx) {
      ((TreeNode)ctx.value).populate(ctx, this);
    }

    /**
     * The typed overload calls attachDefault on the row's node; the raw override below casts its
     * argument and delegates here.
     */
    protected void refreshRow(@NotNull ActionGroup<?> group, @NotNull TreeNode v) {
      v.attachDefault();
    }

    @Override
    protected void refreshRow(@NotNull ActionGroup group, @NotNull Object v) {
      refreshRow(group, (TreeNode)v);
    }
  }

  private static final class CpuRenderer extends ValueBar {
    public CpuRenderer() {
      super(ValueDisplayMode.HIDE_VALUE);
    }

    /**
     * getPort fills the flag while returning the value. When the flag is set, the bar gets a total
     * of 100 and the value is drawn against that scale; otherwise the total is cleared.
     * Non-process rows get no new value, only a cleared total.
     */
    protected void updateValue(@NotNull TreeNode v) {
      if (v instanceof ProcessNode) {
        MutableFlag flag = new MutableFlag();
        setValue(((ProcessNode)v).getPort(flag));
        if (flag.getValue()) {
          setTotal(100L);
        }
        else {
          clearTotal();
        }
      }
      else {
        clearTotal();
      }
    }

    @Override
    protected void updateValue(@NotNull Object value) {
      updateValue((TreeNode)value);
    }
  }

  private static final class UserRenderer extends ElementBuilder<TreeNode> {
    @Override
    protected void configure(@NotNull ActionContext<? extends TreeNode> ctx) {
      TreeNode v = ctx.value;
      if (v instanceof ProcessNode) {
        ProcessInfo2 info = ((ProcessNode)v).getProcess();
        // A null user leaves the cell text as it is.
        if (info.user != null) {
          this.setText(info.user);
        }
      }
    }
  }

  private static final class PidRenderer extends ElementBuilder<TreeNode> {
    public PidRenderer() {
      this.setAlignment(ElementSpec.Alignment.RIGHT);
    }

    @Override
    protected void configure(@NotNull ActionContext<? extends TreeNode> ctx) {
      TreeNode v = ctx.value;
      if (v instanceof ProcessNode) {
        this.setText(Integer.toString(((ProcessNode)v).getProcess().pid));
      }
    }
  }
}
