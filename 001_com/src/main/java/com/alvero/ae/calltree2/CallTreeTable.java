/*
 * Builds a sortable, filterable tree table of profiled events, with one aggregated row per probe
 * node, optionally grouped under one row per probe type. The tree model asks for root rows and
 * children, and both requests go through buildRows. At the root, buildRows calls collectMethods,
 * which reads the session's matching probe nodes, skips some of them, sums their counts and times
 * into MethodNode rows, and stores the grand total in totalTime for the time bars. The flags
 * hideEmpty, showPrepare and groupByClass are read when buildRows runs, so changing them alters
 * only rows built afterwards. OpenAction draws the Call cell and opens an event, and
 * ThresholdFilter hides small rows while significantOnly is set.
 */
package com.alvero.ae.calltree2;

import app.hash.ObjectMap;

import com.alvero.InstantUtils;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ElementBuilder;
import com.alvero.ui.TextStyle;
import com.alvero.ui.ValueBar;
import com.alvero.ae.calltree.EventViews;
import com.alvero.ui.context.ActionContexts;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.ElementFilter;
import com.alvero.ae.tree.ElementTreeModel2;
import com.alvero.ae.tree.TreeColumn;
import com.alvero.tooltip.TooltipManager;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.injection.ServiceComponent;
import com.alvero.probe.db.ProbeNode;
import com.alvero.probe.db.ProbeType;
import com.alvero.probes.ProbeConstants;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.MethodInfo;
import com.alvero.snapshot.ProbeCategory;
import com.alvero.snapshot.ProfilingSession;
import com.alvero.snapshot.RatioMetric;
import com.alvero.snapshot.RecordRef;
import com.alvero.support.CollectionUtils;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;
import com.alvero.support.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class CallTreeTable extends ElementTreeModel2 {
  @NotNull
  private final ServiceComponent context;
  @NotNull
  private final Database session;
  @NotNull
  private final ProbeCategory filter3;
  /**
   * Starts true in the constructor; while set, collectMethods skips every node whose hidden flag
   * is false.
   */
  boolean hideEmpty;
  /**
   * When set, root rows are MethodGroup rows keyed by probe type with MethodNode children;
   * otherwise the root is a flat MethodNode list.
   */
  boolean groupByClass;
  /**
   * When false, nodes of a prepared type or whose event name matches "prepare" are left out of the
   * rows.
   */
  boolean showPrepare;
  /**
   * Sum of the time of every kept node from the last collectMethods run; TotalTimeRenderer uses it
   * as the bar total, so it is stale until rows are collected again.
   */
  long totalTime;

  public CallTreeTable(@NotNull ServiceComponent context, @NotNull Database session, @NotNull ProbeCategory filter3) {
    // The model starts empty and uses a ThresholdFilter; setSignificantOnly casts the filter back
    // to this type, so the filter passed here must stay a ThresholdFilter.
    super(CallNode.EMPTY, new ThresholdFilter());
    this.hideEmpty = true;
    this.context = context;
    this.session = session;
    this.filter3 = filter3;
    register(new TreeColumn<CallNode>("Call", new CallTreeTable.NameComparator(), new CallTreeTable.OpenAction()));
    // Only the time column is added through addSortedColumn, which makes it the sort column; the
    // other columns are plain registrations.
    addSortedColumn(new TreeColumn<>("Time (ms)", new CallTreeTable.TimeComparator(), new CallTreeTable.TotalTimeRenderer(), "Elapsed time in milliseconds"));
    register(new TreeColumn<CallNode>("Avg. (ms)", new CallTreeTable.AverageComparator(), new CallTreeTable.AverageRenderer(), "Average time per invocation"));
    register(new TreeColumn<CallNode>("Count", new CallTreeTable.CountComparator(), new CallTreeTable.CountRenderer(), "Invocation count"));
  }

  @NotNull
  protected CallNode[] rootRows() {
    return this.buildRows(null);
  }

  @NotNull
  protected CallNode[] getChildren(@NotNull CallNode parent) {
    return this.buildRows(parent);
  }

  @NotNull
  private CallNode[] buildRows(@Nullable2 Object parent) {
    if (parent instanceof MethodGroup) {
      return ((MethodGroup)parent).methods;
    } else if (parent instanceof MethodNode) {
      return CallNode.EMPTY;
    } else if (!this.groupByClass) {
      return this.collectMethods();
    } else {
      // Rows are bucketed by their probe type; HashMap iteration sets the group order, so any
      // ordering comes from the column comparators.
      HashMap grouped = new HashMap<>();
      CallNode[] methods = this.collectMethods();
      for (CallNode node : methods) {
        MethodNode method = (MethodNode)node;
        CollectionUtils.getOrCreateListInMap(grouped, method.group).add(method);
      }

      MethodGroup[] groups = new MethodGroup[grouped.size()];
      int index = 0;
      for (Map.Entry group : (Set<Map.Entry>)grouped.entrySet()) {
        ArrayList<MethodNode> groupMethods = (ArrayList<MethodNode>)group.getValue();
        // A group's total is the plain sum of its methods' times, e.g. methods with 300 and 700
        // give a group total of 1000.
        long time = 0L;
        for (MethodNode method : groupMethods) {
          time += method.time;
        }
        groups[index++] = new MethodGroup((ProbeType)group.getKey(), groupMethods.toArray(new MethodNode[0]), time);
      }

      return groups;
    }
  }

  @NotNull
  private CallNode[] collectMethods() {
    HashMap<ProbeNode, MethodNode> result = new HashMap<>();
    ProfilingSession snapshot = this.session.getState();
    ArrayList<ProbeNode> methods = snapshot.getTracker().findNodes(this.filter3);
    boolean hidePrepare = !this.showPrepare;
    // Holds one cached name match per distinct MethodInfo, so Strings.matches runs once per event
    // rather than once per node.
    ObjectMap<MethodInfo, Boolean> matchesPrepare = new ObjectMap<>();
    if (hidePrepare) {
      // remember once per method whether its name matches "prepare"
      for (ProbeNode method : methods) {
        MethodInfo info = snapshot.findEvent(method.id);
        if (info != null && matchesPrepare.get(info) == null) {
          matchesPrepare.put(info, Boolean.valueOf(Strings.matches(info.getName(), "prepare")));
        }
      }
    }

    long total = 0L;
    for (ProbeNode method : methods) {
      // A node is skipped either for the hideEmpty rule or, while prepare rows are hidden, for a
      // prepared type or a cached name match; a node with no MethodInfo only falls under the type
      // test.
      if (this.hideEmpty && !method.hidden
          || hidePrepare && (method.getType().isPrepared() || Boolean.TRUE.equals(matchesPrepare.get(snapshot.findEvent(method.id))))) {
        continue;
      }

      String name = method.name;
      // Keyed by the ProbeNode itself, so only nodes equal to each other by ProbeNode equality
      // merge into one row.
      MethodNode row = result.get(method);
      if (row == null) {
        row = new MethodNode(name, method.getType());
        result.put(method, row);
      }

      // maxValue adds to the invocation count and sumValue to both the row time and the grand
      // total, keeping totalTime equal to the sum of all row times.
      row.count += method.maxValue;
      row.time += method.sumValue;
      total += method.sumValue;
      row.callers.add(method.id);
      // keep the row of the longest event
      if (row.rowId == 0 || method.lastValue > row.maxTime) {
        row.rowId = method.count;
        row.maxTime = method.lastValue;
      }
    }

    this.totalTime = total;
    return result.values().toArray(CallNode.EMPTY);
  }

  void setSignificantOnly(boolean significantOnly) {
    // Only changes the flag; the rows shown are filtered again only when the base model reapplies
    // its filter.
    Preconditions2.requireNonNull((ThresholdFilter)this.getFilter()).significantOnly = significantOnly;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  @NotNull
  protected Object[] childElements(@NotNull Object parent) {
    // Bridges the base model's untyped hook to the typed getChildren, so every element passed here
    // must be a CallNode.
    return this.getChildren((CallNode)parent);
  }

  @Override
  @NotNull
  protected Object[] newElementArray() {
    return this.rootRows();
  }

  private static final class CountRenderer extends ValueBar {
    private CountRenderer() {
    }

    /**
     * Only method rows get a count; group rows never call setValue here.
     */
    protected void updateCell(@NotNull CallNode value) {
      if (value instanceof MethodNode) {
        this.setValue(((MethodNode)value).count);
      }

    }

    @Override
    protected void updateCell(@NotNull Object value) {
      this.updateCell((CallNode)value);
    }
  }

  private final class TotalTimeRenderer extends ValueBar {
    final CallTreeTable owner;

    private TotalTimeRenderer() {
      super();
      this.owner = CallTreeTable.this;
    }

    protected void updateCell(@NotNull CallNode value) {
      // Values and the total are both divided by 1000 to match the millisecond column; e.g. a time
      // of 2,500,000 against a total of 10,000,000 draws 2500 of 10000.
      if (value instanceof MethodNode || value instanceof MethodGroup) {
        int divisor = 1000;
        if (value instanceof MethodNode) {
          this.setValue(((MethodNode)value).time / (long)divisor);
        } else {
          this.setValue(((MethodGroup)value).totalTime / (long)divisor);
        }

        this.setTotal(CallTreeTable.this.totalTime / (long)divisor);
      }

    }

    @Override
    protected void updateCell(@NotNull Object value) {
      this.updateCell((CallNode)value);
    }
  }

  private static final class CountComparator implements Comparator {
    private CountComparator() {
    }

    @Override
    public int compare(Object o1, @NotNull Object o2) {
      return this.compareCounts((CallNode)o1, (CallNode)o2);
    }

    public int compareCounts(CallNode o1, @NotNull CallNode o2) {
      // Siblings are always all groups or all methods, so only o1 is tested; groups compare equal,
      // leaving their order unchanged by this column.
      return o1 instanceof MethodGroup ? 0 : Utils.compareLong(((MethodNode)o1).count, ((MethodNode)o2).count);
    }
  }

  private static final class AverageComparator implements Comparator {
    private AverageComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
      return this.compareAverages((CallNode)o1, (CallNode)o2);
    }

    /**
     * Compares the time-per-count ratio from RatioMetric.safeDivide; groups again compare equal.
     */
    public int compareAverages(CallNode o1, CallNode o2) {
      if (o1 instanceof MethodGroup) {
        return 0;
      } else {
        MethodNode method1 = (MethodNode)o1;
        MethodNode method2 = (MethodNode)o2;
        return Utils.compareLong(RatioMetric.safeDivide(method1.time, method1.count), RatioMetric.safeDivide(method2.time, method2.count));
      }
    }
  }

  private static final class TimeComparator implements Comparator {
    private TimeComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
      return this.compareTimes((CallNode)o1, (CallNode)o2);
    }

    public int compareTimes(CallNode o1, CallNode o2) {
      // Groups sort by the summed totalTime and methods by their own time, so grouped mode sorts
      // at both levels.
      return o1 instanceof MethodGroup ? Utils.compareLong(((MethodGroup)o1).totalTime, ((MethodGroup)o2).totalTime) : Utils.compareLong(((MethodNode)o1).time, ((MethodNode)o2).time);
    }
  }

  private static final class NameComparator implements Comparator {
    private NameComparator() {
    }

    @Override
    public int compare(Object o1, Object o2) {
      return this.compareNames((CallNode)o1, (CallNode)o2);
    }

    public int compareNames(CallNode o1, CallNode o2) {
      // Case-insensitive, so "Foo" and "foo" compare equal; groups compare by the display name of
      // their probe type.
      return o1 instanceof MethodGroup ? ((MethodGroup)o1).group.getDisplayName().compareToIgnoreCase(((MethodGroup)o2).group.getDisplayName()) : ((MethodNode)o1).methodName.compareToIgnoreCase(((MethodNode)o2).methodName);
    }
  }

  private final class OpenAction extends ElementBuilder {
    final CallTreeTable owner;

    private OpenAction() {
      super();
      this.owner = CallTreeTable.this;
    }

    /**
     * Opens the event chosen by collectMethods as the longest; rowId values that
     * ProbeConstants.shouldIgnoreRow rejects open nothing, and group rows open nothing.
     */
    protected void markRow(@NotNull ActionGroup<?> group, @NotNull CallNode element) {
      if (element instanceof MethodNode) {
        int rowId = ((MethodNode)element).rowId;
        if (!ProbeConstants.shouldIgnoreRow(rowId)) {
          com.alvero.ui.context.ActionContext actionContext = ActionContexts.createContext(group);
          EventViews.showEvent(CallTreeTable.this.context, actionContext, new RecordRef(CallTreeTable.this.session, rowId));
        }
      }

    }

    @Override
    protected void configure(@NotNull ActionContext context) {
      CallNode node = (CallNode)context.value;
      if (node instanceof MethodNode) {
        MethodNode method = (MethodNode)node;
        // The node kind tells the probe type to render itself either as a child under a group row
        // or as an entry of the flat list.
        method.group.addTo(this, this.owner.groupByClass ? ProbeType.NodeKind.EVENT_IN_GROUP : ProbeType.NodeKind.EVENT_PLAIN_LIST);
        String methodName = method.methodName;
        if (this.owner.groupByClass && methodName.isEmpty()) {
          this.addText("<no detail>", TextStyle.focusedTab);
        } else {
          this.addPlainText(Strings.toDisplayText(methodName));
        }

        if (context.active) {
          // Only names longer than 50 characters get a wrapped tooltip; shorter names store null.
          String longName = methodName.length() > 50 ? methodName : null;
          context.userData = TooltipManager.wrapText(longName, 100);
        }

        this.addGap(DpiScale.SMALL);
        this.addText("<Open>", TextStyle.pinnedTab);
        if (context.active) {
          String tooltip;
          // With two or more events, the tooltip names the longest event and the average; count is
          // at least 2 there, so the division cannot be by zero.
          if (method.count < 2L) {
            tooltip = "Open event";
          } else {
            tooltip = "Open the longest (" + TimeLabels.formatCount(InstantUtils.nanosToMillis(method.maxTime)) + "ms) of " + TimeLabels.formatCount(method.count) + " events (average " + TimeLabels.formatCount(method.time / method.count / 1000L) + "ms)";
          }

          this.setTooltip(tooltip);
        }
      } else {
        // Only the two row types are expected; any other CallNode stops rendering with an
        // exception.
        if (!(node instanceof MethodGroup)) {
          throw new UnexpectedValueException(node);
        }

        MethodGroup group = (MethodGroup)node;
        group.group.addTo(this, ProbeType.NodeKind.GROUP_NODE);
      }

    }

    @Override
    protected void markRow(@NotNull ActionGroup group, @NotNull Object element) {
      this.markRow(group, (CallNode)element);
    }
  }

  private static final class AverageRenderer extends ValueBar {
    private AverageRenderer() {
    }

    protected void updateCell(@NotNull CallNode value) {
      if (value instanceof MethodNode) {
        MethodNode method = (MethodNode)value;
        this.setValue(RatioMetric.safeDivide(method.time, method.count) / 1000L);
      }

    }

    @Override
    protected void updateCell(@NotNull Object value) {
      this.updateCell((CallNode)value);
    }
  }

  private static final class ThresholdFilter implements ElementFilter {
    private boolean significantOnly;

    private ThresholdFilter() {
    }

    @Override
    public boolean accept(@NotNull Object element) {
      return this.isSignificant((CallNode)element);
    }

    /**
     * With the flag off every row passes; with it on, a method needs a nonzero count and a time of
     * at least 1000 (1 ms on screen), a group needs a total of at least 1000, and any other node
     * passes.
     */
    public boolean isSignificant(@NotNull CallNode node) {
      if (!this.significantOnly) {
        return true;
      } else if (node instanceof MethodNode) {
        MethodNode method = (MethodNode)node;
        return method.count != 0L && method.time >= 1000L;
      } else {
        return node instanceof MethodGroup ? ((MethodGroup)node).totalTime >= 1000L : true;
      }
    }
  }
}
