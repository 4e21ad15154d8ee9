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

/**
 * Table model of the methods found by filter3, shown either flat or grouped by ProbeType. Columns
 * are registered in the order Call, Time, Avg., Count.
 */
public final class CallTreeTable extends ElementTreeModel2 {
  @NotNull
  private final ServiceComponent context;
  @NotNull
  private final Database session;
  @NotNull
  private final ProbeCategory filter3;
  boolean hideEmpty;
  boolean groupByClass;
  boolean showPrepare;
  /**
   * Sum of sumValue over the rows kept by the last collectMethods call. The Time bar uses it as
   * its total.
   */
  long totalTime;

  public CallTreeTable(@NotNull ServiceComponent context, @NotNull Database session, @NotNull ProbeCategory filter3) {
    // setSignificantOnly casts getFilter() to ThresholdFilter, so the filter passed here must stay
    // that type.
    super(CallNode.EMPTY, new ThresholdFilter());
    this.hideEmpty = true;
    this.context = context;
    this.session = session;
    this.filter3 = filter3;
    register(new TreeColumn<CallNode>("Call", new CallTreeTable.NameComparator(), new CallTreeTable.OpenAction()));
    addSortedColumn(new TreeColumn<>("Time (ms)", new CallTreeTable.TimeComparator(), new CallTreeTable.TotalTimeRenderer(), "Elapsed time in milliseconds"));
    register(new TreeColumn<CallNode>("Avg. (ms)", new CallTreeTable.AverageComparator(), new CallTreeTable.AverageRenderer(), "Average time per invocation"));
    register(new TreeColumn<CallNode>("Count", new CallTreeTable.CountComparator(), new CallTreeTable.CountRenderer(), "Invocation count"));
  }

  @NotNull
  protected CallNode[] rootRows() {
    return this.buildRows(null);
  }

  @NotNull
  protected CallNode[] getChildren(@NotNull CallNode parent_) {
    return this.buildRows(parent_);
  }

  @NotNull
  private CallNode[] buildRows(@Nullable2 Object parent_) {
    // A group's children are its methods. A MethodNode is always a leaf.
    if (parent_ instanceof MethodGroup) {
      return ((MethodGroup)parent_).methods;
    } else if (parent_ instanceof MethodNode) {
      return CallNode.EMPTY;
    } else if (!this.groupByClass) {
      return this.collectMethods();
    } else {
      // Only MethodNodes are grouped, keyed by their ProbeType. Group order follows HashMap
      // iteration; the column comparators supply the visible order.
      HashMap grouped__ = new HashMap<>();
      // This call also refreshes totalTime, so grouped roots stay consistent with the Time bar
      // total.
      CallNode[] methods__ = this.collectMethods();
      for (CallNode node__ : methods__) {
        MethodNode method__ = (MethodNode)node__;
        CollectionUtils.getOrCreateListInMap(grouped__, method__.group).add(method__);
      }

      MethodGroup[] __return = new MethodGroup[grouped__.size()];
      int result__ = 0;
      for (Map.Entry group : (Set<Map.Entry>)grouped__.entrySet()) {
        ArrayList<MethodNode> groupMethods__ = (ArrayList<MethodNode>)group.getValue();
        // A group's time is the sum of its members, e.g. 300 + 700 gives 1000.
        long time__ = 0L;
        for (MethodNode method__ : groupMethods__) {
          time__ += method__.time;
        }
        __return[result__++] = new MethodGroup((ProbeType)group.getKey(), groupMethods__.toArray(new MethodNode[0]), time__);
      }

      return __return;
    }
  }

  @NotNull
  private CallNode[] collectMethods() {
    // Rows are keyed by the ProbeNode itself, so equal nodes accumulate into one row.
    HashMap<ProbeNode, MethodNode> result__ = new HashMap<>();
    ProfilingSession snapshot__ = this.session.getState();
    ArrayList<ProbeNode> methods__ = snapshot__.getTracker().findNodes(this.filter3);
    // While prepare rows are hidden, a node is dropped if its type is prepared or its event name
    // matched "prepare".
    boolean need_acc__ = !this.showPrepare;
    ObjectMap<MethodInfo, Boolean> flag_map__ = new ObjectMap<>();
    if (need_acc__) {
      // remember once per method whether its name matches "prepare"
      for (ProbeNode m__ : methods__) {
        MethodInfo info__ = snapshot__.findEvent(m__.id);
        // Strings.matches runs at most once per distinct MethodInfo.
        if (info__ != null && flag_map__.get(info__) == null) {
          flag_map__.put(info__, Boolean.valueOf(Strings.matches(info__.getName(), "prepare")));
        }
      }
    }

    long total__ = 0L;
    for (ProbeNode method__ : methods__) {
      // A node is skipped when hideEmpty is on and its hidden flag is clear, or when the prepare
      // rule above applies.
      if (this.hideEmpty && !method__.hidden
          || need_acc__ && (method__.getType().isPrepared() || Boolean.TRUE.equals(flag_map__.get(snapshot__.findEvent(method__.id))))) {
        continue;
      }

      String name__ = method__.name;
      MethodNode info__ = result__.get(method__);
      if (info__ == null) {
        info__ = new MethodNode(name__, method__.getType());
        result__.put(method__, info__);
      }

      // Count adds maxValue and time adds sumValue. Skipped nodes add nothing, so totalTime covers
      // only rows that can be shown.
      info__.count += method__.maxValue;
      info__.time += method__.sumValue;
      total__ += method__.sumValue;
      info__.callers.add(method__.id);
      // keep the row of the longest event
      if (info__.rowId == 0 || method__.lastValue > info__.maxTime) {
        info__.rowId = method__.count;
        info__.maxTime = method__.lastValue;
      }
    }

    this.totalTime = total__;
    // EMPTY has zero length, so toArray allocates a new array and EMPTY is never written.
    return result__.values().toArray(CallNode.EMPTY);
  }

  void setSignificantOnly(boolean only_metrics_) {
    Preconditions2.requireNonNull((ThresholdFilter)this.getFilter()).significantOnly = only_metrics_;
  }

  @Override
  public boolean isEnabled() {
    return false;
  }

  @Override
  @NotNull
  protected Object[] childElements(@NotNull Object parent_) {
    return this.getChildren((CallNode)parent_);
  }

  @Override
  @NotNull
  protected Object[] newElementArray() {
    return this.rootRows();
  }

  /**
   * Only MethodNode rows get a value. Group rows set nothing.
   */
  private static final class CountRenderer extends ValueBar {
    private CountRenderer() {
    }

    protected void updateCell(@NotNull CallNode value_) {
      if (value_ instanceof MethodNode) {
        this.setValue(((MethodNode)value_).count);
      }

    }

    @Override
    protected void updateCell(@NotNull Object v_) {
      this.updateCell((CallNode)v_);
    }
  }

  private final class TotalTimeRenderer extends ValueBar {
    final CallTreeTable owner;

    private TotalTimeRenderer() {
      super();
      this.owner = CallTreeTable.this;
    }

    protected void updateCell(@NotNull CallNode value_) {
      if (value_ instanceof MethodNode || value_ instanceof MethodGroup) {
        // The header says ms and values are divided by 1000, with truncation. For example, 2500000
        // shows as 2500 and 999 shows as 0.
        int locations_ = 1000;
        if (value_ instanceof MethodNode) {
          this.setValue(((MethodNode)value_).time / (long)locations_);
        } else {
          this.setValue(((MethodGroup)value_).totalTime / (long)locations_);
        }

        // The total uses the same scale so the bar length is the row's share of totalTime.
        this.setTotal(CallTreeTable.this.totalTime / (long)locations_);
      }

    }

    @Override
    protected void updateCell(@NotNull Object v_) {
      this.updateCell((CallNode)v_);
    }
  }

  /**
   * Group rows compare equal. Both arguments are cast to the same kind, so siblings must all be
   * groups or all be methods.
   */
  private static final class CountComparator implements Comparator {
    private CountComparator() {
    }

    @Override
    public int compare(Object o1_, @NotNull Object o2_) {
      return this.compareCounts((CallNode)o1_, (CallNode)o2_);
    }

    public int compareCounts(CallNode s1_, @NotNull CallNode s2_) {
      return s1_ instanceof MethodGroup ? 0 : Utils.compareLong(((MethodNode)s1_).count, ((MethodNode)s2_).count);
    }
  }

  private static final class AverageComparator implements Comparator {
    private AverageComparator() {
    }

    @Override
    public int compare(Object o1_, Object o2_) {
      return this.compareAverages((CallNode)o1_, (CallNode)o2_);
    }

    /**
     * Compares average time per invocation in raw units, before the /1000 display scaling.
     */
    public int compareAverages(CallNode o1_, CallNode o2_) {
      if (o1_ instanceof MethodGroup) {
        return 0;
      } else {
        MethodNode snap1_ = (MethodNode)o1_;
        MethodNode snap2_ = (MethodNode)o2_;
        return Utils.compareLong(RatioMetric.safeDivide(snap1_.time, snap1_.count), RatioMetric.safeDivide(snap2_.time, snap2_.count));
      }
    }
  }

  private static final class TimeComparator implements Comparator {
    private TimeComparator() {
    }

    @Override
    public int compare(Object o1_, Object o2_) {
      return this.compareTimes((CallNode)o1_, (CallNode)o2_);
    }

    /**
     * Groups compare by totalTime and methods by time. Both arguments must be the same kind.
     */
    public int compareTimes(CallNode s1_, CallNode s2_) {
      return s1_ instanceof MethodGroup ? Utils.compareLong(((MethodGroup)s1_).totalTime, ((MethodGroup)s2_).totalTime) : Utils.compareLong(((MethodNode)s1_).time, ((MethodNode)s2_).time);
    }
  }

  private static final class NameComparator implements Comparator {
    private NameComparator() {
    }

    @Override
    public int compare(Object o1_, Object o2_) {
      return this.compareNames((CallNode)o1_, (CallNode)o2_);
    }

    /**
     * Comparison ignores case, for group display names and for method names alike.
     */
    public int compareNames(CallNode s1_, CallNode s2_) {
      return s1_ instanceof MethodGroup ? ((MethodGroup)s1_).group.getDisplayName().compareToIgnoreCase(((MethodGroup)s2_).group.getDisplayName()) : ((MethodNode)s1_).methodName.compareToIgnoreCase(((MethodNode)s2_).methodName);
    }
  }

  private final class OpenAction extends ElementBuilder {
    final CallTreeTable owner;

    private OpenAction() {
      super();
      this.owner = CallTreeTable.this;
    }

    /**
     * Opens the event recorded in rowId unless ProbeConstants.shouldIgnoreRow rejects that row.
     */
    protected void markRow(@NotNull ActionGroup<?> active__, @NotNull CallNode snapshot__) {
      if (snapshot__ instanceof MethodNode) {
        int rowId_ = ((MethodNode)snapshot__).rowId;
        if (!ProbeConstants.shouldIgnoreRow(rowId_)) {
          com.alvero.ui.context.ActionContext context__ = ActionContexts.createContext(active__);
          EventViews.showEvent(CallTreeTable.this.context, context__, new RecordRef(CallTreeTable.this.session, rowId_));
        }
      }

    }

    @Override
    protected void configure(@NotNull ActionContext context_) {
      CallNode ss_ = (CallNode)context_.value;
      if (ss_ instanceof MethodNode) {
        MethodNode snapshot_ = (MethodNode)ss_;
        // The node kind depends on whether rows are grouped by class.
        snapshot_.group.addTo(this, this.owner.groupByClass ? ProbeType.NodeKind.EVENT_IN_GROUP : ProbeType.NodeKind.EVENT_PLAIN_LIST);
        String methodName_ = snapshot_.methodName;
        // An empty name gets a placeholder only in grouped mode. In flat mode it goes through
        // toDisplayText.
        if (this.owner.groupByClass && methodName_.isEmpty()) {
          this.addText("<no detail>", TextStyle.focusedTab);
        } else {
          this.addPlainText(Strings.toDisplayText(methodName_));
        }

        if (context_.active) {
          // The tooltip shows the full name only when it is longer than 50 characters, wrapped at
          // 100.
          String data_ = methodName_.length() > 50 ? methodName_ : null;
          context_.userData = TooltipManager.wrapText(data_, 100);
        }

        this.addGap(DpiScale.SMALL);
        this.addText("<Open>", TextStyle.pinnedTab);
        if (context_.active) {
          String tip__;
          // With count of at least 2 the average divides by a nonzero count. For example, time
          // 9000000 and count 3 give an average of 3000.
          if (snapshot_.count < 2L) {
            tip__ = "Open event";
          } else {
            tip__ = "Open the longest (" + TimeLabels.formatCount(InstantUtils.nanosToMillis(snapshot_.maxTime)) + "ms) of " + TimeLabels.formatCount(snapshot_.count) + " events (average " + TimeLabels.formatCount(snapshot_.time / snapshot_.count / 1000L) + "ms)";
          }

          this.setTooltip(tip__);
        }
      } else {
        // Only MethodNode and MethodGroup are valid rows; anything else throws.
        if (!(ss_ instanceof MethodGroup)) {
          throw new UnexpectedValueException(ss_);
        }

        MethodGroup group_ = (MethodGroup)ss_;
        group_.group.addTo(this, ProbeType.NodeKind.GROUP_NODE);
      }

    }

    @Override
    protected void markRow(@NotNull ActionGroup active__, @NotNull Object value__) {
      this.markRow(active__, (CallNode)value__);
    }
  }

  private static final class AverageRenderer extends ValueBar {
    private AverageRenderer() {
    }

    protected void updateCell(@NotNull CallNode value_) {
      if (value_ instanceof MethodNode) {
        MethodNode item_ = (MethodNode)value_;
        // Truncating average. For example, time 5000 and count 2 give 2500, which shows as 2.
        this.setValue(RatioMetric.safeDivide(item_.time, item_.count) / 1000L);
      }

    }

    @Override
    protected void updateCell(@NotNull Object v_) {
      this.updateCell((CallNode)v_);
    }
  }

  private static final class ThresholdFilter implements ElementFilter {
    private boolean significantOnly;

    private ThresholdFilter() {
    }

    @Override
    public boolean accept(@NotNull Object e_) {
      return this.isSignificant((CallNode)e_);
    }

    /**
     * With significantOnly off, every row passes. A method needs a nonzero count and time of at
     * least 1000, which is 1 in the displayed scale. A group needs totalTime of at least 1000.
     * Other row types always pass.
     */
    public boolean isSignificant(@NotNull CallNode snapshot_) {
      if (!this.significantOnly) {
        return true;
      } else if (snapshot_ instanceof MethodNode) {
        MethodNode info_ = (MethodNode)snapshot_;
        return info_.count != 0L && info_.time >= 1000L;
      } else {
        return snapshot_ instanceof MethodGroup ? ((MethodGroup)snapshot_).totalTime >= 1000L : true;
      }
    }
  }
}
