package com.alvero.ae.threaddump;

import com.alvero.actions.BooleanToggleAction;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.ThreadProfilingTable;
import com.alvero.ui.IconSet;
import com.alvero.ae.counter.AxisFactory;
import com.alvero.grid.ColumnGrid;
import com.alvero.grid.LayoutOptions;
import com.alvero.grid.Node;
import com.alvero.grid.RowHeader;
import com.alvero.grid.RowListView;
import com.alvero.grid.Selection;
import com.alvero.grid.SortComparator;
import com.alvero.grid.ViewLayout;
import com.alvero.ae.tree.SortOrder;

import java.util.List;

public final class ThreadViews {
  /**
   * Finds the appropriate sample point within the threads view area.
   *
   * @param s the snapshot from which to retrieve sample data
   * @param ts the timestamp to use for sample selection
   * @return the index number of the resulting sample, or -1 if none found
   */
  public static int findSampleIndex(@NotNull ProfilingSession s, long ts) {
    ThreadProfilingTable table = s.getTimeline();
    // A nearest sample counts only if it lies less than 1000 uptime units from ts. For example, ts
    // 5000 matches a sample at 5999 but not one at 6000.
    int index = AxisFactory.findNearestIndex(table, ts);
    if (index == -1) {
      return -1;
    }
    long timestamp = table.getUptimeTsAt(index);
    return Math.abs(ts - timestamp) < 1000L ? index : -1;
  }

  @SuppressWarnings("unchecked")
  public static @Nullable List<ThreadItem> getThreadNodes(@NotNull ColumnGrid<StackFrame> table) {
    List<Node<StackFrame>> rows = table.getModel().getRowsSnapshot();
    // Returns null, not an empty list, when the grid has no rows.
    if (rows.isEmpty()) return null;
    // The unchecked cast relies on every top-level row holding a ThreadItem; a row of another type
    // fails only when that element is read.
    return (List<ThreadItem>)(List<?>)rows.stream().map(Node::getValue).toList();
  }

  /**
   * Returns the thread node selected in the specified grid.
   *
   * If a node below a thread node is selected, returns its parent thread node.
   *
   * @param table the grid to retrieve the selected item from
   * @return the thread node selected in the grid, or null if no selection
   */
  public static @Nullable ThreadItem getSelectedNode(@NotNull ColumnGrid<StackFrame> table) {
    Selection state = table.getModel().getState();
    if (state.isEmpty()) return null;
    // Only the first selected node counts.
    Node<StackFrame> selected = state.getFirst();
    // The cast assumes any selected node that is not a thread sits directly under a ThreadItem.
    return selected.getValue() instanceof ThreadItem threadItem
            ? threadItem
            : (ThreadItem)selected.requireParent().getValue();
  }

  /**
   * Creates the toggle action that applies the thread filters.
   *
   * @param icons the application's icon set instance.
   */
  public static @NotNull BooleanToggleAction applyFiltersAction(@NotNull IconSet icons) {
    BooleanToggleAction toggle = new BooleanToggleAction();
    toggle.setName("Apply filters");
    toggle.setSmallIcon(icons.filterIconHighlighted);
    return toggle;
  }

  /**
   * Creates the "Thread" column of a thread tree.
   *
   * @param context provides services and various components
   * @return the new column
   */
  public static @NotNull RowListView<StackFrame> threadTable(@NotNull ServiceComponent context) {
    // Rows are tree-indented with no guides or footer, and are sorted by thread name through an
    // inverted comparator in ascending order.
    return RowListView.<StackFrame>create()
            .setSelectionModel(RowHeader.create("Thread").withTooltip("Thread name"))
            .setGuidesVisible(false)
            .setSizeStrategy(LayoutOptions.create().setShowFooter(false))
            .setIndent(1)
            .setAlignment(ViewLayout.TREE)
            .setCellFactory(() -> StackFrameRenderer.create(context.getIcons()).setIdeHandler(e -> {
              // Clicking the IDE link resolves the frame's method and opens the source at the
              // frame's line.
              var location = e.getLocation();
              MethodInfo methodInfo = location.requireMethod(e.getFrame());
              context.getSourceNavigator().navigate(location, methodInfo, e.getLineNumber());
            }))
            .setSelected(SortComparator.of(new ThreadNameComparator()).setInverted(true).setOrder(SortOrder.ASC));
  }
}
