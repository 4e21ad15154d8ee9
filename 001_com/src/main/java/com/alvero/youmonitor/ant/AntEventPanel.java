/*
 * Shows one build's Ant events in a Swing tree table, in one of three view modes. The constructor
 * builds an inner tree model whose row source depends on the mode: a filtered event source for the
 * timeline, an event hierarchy for the plain list, or per-task-name groups for the task list. That
 * model adds Start, Duration and Name columns and binds one time column. The row renderer asks the
 * table's tree model for each row's parent to choose call-count prefixes and layout. The panel
 * returns itself as the view and the table as its binding.
 */
package com.alvero.youmonitor.ant;

import com.alvero.ak.overview.ViewSource;
import com.alvero.ui.Dimens;
import com.alvero.ui.Style;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ae.tree.SortOrder;
import com.alvero.ak.table.TableScrollPane;
import com.alvero.ak.table.TreeTableColumns;
import com.alvero.ak.table.ViewBuilder;
import com.alvero.util2.MathUtils;
import com.alvero.util2.UnsupportedOsException;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.ReportRenderer;
import com.alvero.youmonitor.build.ChainCollector;
import com.alvero.youmonitor.build.DelegatingEventSource;
import com.alvero.youmonitor.build.EventBase;
import com.alvero.youmonitor.build.EventHierarchy;
import com.alvero.youmonitor.build.EventTimeColumns;
import com.alvero.youmonitor.build.FilteredEventSource;
import com.alvero.youmonitor.build.IconSet;
import com.alvero.youmonitor.build.ItemSet;
import com.alvero.youmonitor.build.TimeBasis;
import com.alvero.youmonitor.di.AppComponent;
import com.alvero.youmonitor.index.Build;

import java.awt.BorderLayout;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;

public final class AntEventPanel extends JPanel implements ViewSource<EventBase> {
  @NotNull private final DataView<EventBase> table;

  public enum ViewMode {
    TIMELINE("Timeline"),
    GROUP_BY_TASK("Task list (with back traces)"),
    PLAIN_LIST("List of all events (with back traces)");

    @NotNull private final String label;

    ViewMode(@NotNull String label) {
      this.label = label;
    }

    @Override
    public String toString() {
      return label;
    }
  }

  @NotNull private final AppComponent source;
  @NotNull private final Build data;
  @NotNull private final ViewMode viewMode;
  /**
   * Builds the Start and Duration columns. Its times count as adjusted in both list modes but not
   * in the timeline, and the renderer also uses this flag to put child rows on a new line.
   */
  @NotNull private final EventTimeColumns<EventBase> flatMode = new EventTimeColumns<EventBase>() {
    @Override
    public boolean isAdjusted() {
      return viewMode == ViewMode.PLAIN_LIST || viewMode == ViewMode.GROUP_BY_TASK;
    }
  };
  /**
   * Holds the build tree's thread-stats duration, which the constructor reads and the Duration
   * column receives.
   */
  private final long startTime;

  public AntEventPanel(@NotNull AppComponent source, @NotNull Build aData, @NotNull ViewMode viewMode) {
    super(new BorderLayout());
    this.source = source;
    data = aData;
    this.viewMode = viewMode;

    startTime = aData.getTree().getThreadStats().getDuration();

    EventTableModel tableModel = new EventTableModel();
    table = new ViewBuilder<EventBase>()
        .withSource(tableModel)
        .withName("Nothing to show")
        .withDisplayModeName("Event log")
        .withAutoExpand()
        .build();
    // Passes the index stored when the Name column was added, so the table starts sorted by name.
    table.setSortedColumnIndex(tableModel.sortColumn);
    add(new TableScrollPane(table), BorderLayout.CENTER);
  }

  @Override
  @NotNull
  public JComponent createView() {
    return this;
  }

  @Override
  @NotNull
  public DataView<EventBase> getBinding() {
    return table;
  }

  private final class EventTableModel extends ObservedTree<EventBase> {
    @NotNull final ItemSet<EventBase> provider;
    final int sortColumn;

    private EventTableModel() {
      // Starts with an empty row array; actual rows come from provider through getRows and
      // getChildRows.
      super(EventBase.EMPTY_EVENTS);
      switch (viewMode) {
        case TIMELINE:
          provider = new DelegatingEventSource(new FilteredEventSource(data, AntEvent.antFilter));
          break;
        case PLAIN_LIST:
          provider = new DelegatingEventSource(new EventHierarchy(data, AntEvent.antFilter));
          break;
        case GROUP_BY_TASK:
          provider = new TaskGroupProvider(data);
          break;
        // No other mode exists, but this branch lets the final provider field be definitely
        // assigned on every path.
        default:
          throw new UnsupportedOsException(viewMode);
      }

      TreeTableColumns<EventBase> cModel = getObservers();

      Column<EventBase> col1 = cModel.addColumn(new Column<>("Start", flatMode.byStart(this), flatMode.getStart(data, this),
          "Event start time (time passed since the beginning of the very first event)").withSortOrder(SortOrder.ASC));
      Column<EventBase> col2 = cModel.addColumn(new Column<>(
          "Duration", flatMode.byEnd(TimeBasis.INCLUSIVE, this), flatMode.createDurationColumn(TimeBasis.INCLUSIVE, this, startTime),
          "Event duration").withSortOrder(SortOrder.DESC));

      // Read just before the Name column is added, so it equals Name's index; after Start and
      // Duration in an initially empty model it is 2.
      sortColumn = cModel.getColumnCount();
      cModel.addColumn(new Column<EventBase>("Name", new NameComparator(), new EventRowRenderer(source.getLauncher())));

      // Timeline binds the Start column (ascending), and both list modes bind the Duration column
      // (descending).
      bindObserver(viewMode == ViewMode.TIMELINE ? col1 : col2);
    }

    @NotNull
    @Override
    protected EventBase[] getRows() {
      return provider.getItems();
    }

    @NotNull
    @Override
    protected EventBase[] getChildRows(@NotNull EventBase parent) {
      return provider.findRelated(parent);
    }

    @Override
    public void collectInto(@NotNull HashSet<Object> aSet, @NotNull EventBase event) {
      ChainCollector.collectChain(aSet, event);
    }
  }

  /**
   * Casts both arguments to EventBase and orders them with MathUtils.compareStrings on getName.
   */
  private static final class NameComparator implements Comparator {
    @Override
    public int compare(@NotNull Object o1, @NotNull Object o2) {
      return compareNames((EventBase) o1, (EventBase) o2);
    }

    public int compareNames(@NotNull EventBase o1, @NotNull EventBase o2) {
      return MathUtils.compareStrings(o1.getName(), o2.getName());
    }
  }

  private final class EventRowRenderer extends ReportRenderer<EventBase> {
    public EventRowRenderer(@NotNull IconSet iconSet) {
      super(iconSet);
    }

    @Override
    protected void renderRow(@NotNull CellState<? extends EventBase> aState) {
      EventBase value = aState.value;
      // The parent comes from the live table tree model, so the same event renders differently at
      // the root and as a child.
      EventBase parent = (EventBase) table.getTreeModel().getParent(value);

      // Inside a task group, a prefix such as "(3 calls)" appears when the group counts this event
      // more than once.
      if (parent instanceof AntTaskGroup) {
        int callCount = ((AntTaskGroup)parent).getCountOf(value);
        if (callCount > 1) {
          appendStyled(formatCallCount(callCount), Style.MUTED_TEXT);
          appendGap(Dimens.SPACING_XS);
        }
      }

      boolean first = true;
      // Child rows start on a new line in list modes. In the timeline they get a status line first
      // and keep first set to true.
      if (parent != null) {
        if (flatMode.isAdjusted()) {
          renderNewline();
          first = false;
        } else {
          renderStatusLine((MeasurableRecord) value);
        }
      }

      if (value instanceof MeasurableRecord) {
        render((MeasurableRecord) value, parent, first);
      } else if (value instanceof AntTaskGroup) {
        appendText(((AntTaskGroup) value).name);
        appendGap(Dimens.SPACING_XS);
        int count = ((AntTaskGroup) value).getCount();
        appendStyled(formatCallCount(count), Style.MUTED_TEXT);
      } else {
        throw new UnsupportedOsException(value);
      }
    }
  }

  /**
   * Singular only for exactly 1: a count of 1 gives "(1 call)", and 3 gives "(3 calls)".
   */
  private String formatCallCount(int count) {
    return "(" + count + (count > 1 ? " calls" : " call") + ")";
  }
}
