/*
 * Builds a table of invocations taken from the snapshot timeline for one component type, merging
 * invocations with equal keys into CallRow rows and, when grouped is set, placing those rows under
 * one NodeGroup per kind. Roots and children both come from buildRows, and every root rebuild
 * reruns collectRows, which also refreshes totalTime for the time bars. The flags skipUnmarked,
 * grouped and showPrepare take effect on the next rebuild, and setThresholdFilter switches
 * RowFilter's cut-off at 1000.
 */
package com.alvero.ak.calls;

import com.alvero.collections.impl.IdMap;
import com.alvero.di.AppComponent2;
import com.alvero.graph.ComponentType;
import com.alvero.graph.Database;
import com.alvero.graph.Method;
import com.alvero.graph.ProfilingContext;
import com.alvero.graph.RatioMetric;
import com.alvero.graph.RecordRef;
import com.alvero.query.QueryKey;
import com.alvero.query.QueryKind;
import com.alvero.probes.ProbeConstants;
import com.alvero.ui.ColumnHtmlRenderer;
import com.alvero.ui.Dimens;
import com.alvero.ui.FormattedValue;
import com.alvero.ui.Style;
import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.columns.DetailViewOpener;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ak.table.CellState;
import com.alvero.ak.table.Column;
import com.alvero.ak.table.DataView;
import com.alvero.ak.table.Filter;
import com.alvero.ak.table.ObservedTree;
import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.util2.Checks;
import com.alvero.support.CollectionUtils;
import com.alvero.util2.MathUtils;
import com.alvero.support.StringUtils;
import com.alvero.util2.UnsupportedOsException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class InvocationTable extends ObservedTree {
  @NotNull private final AppComponent2 session;
  @NotNull private final Database snapshot;
  @NotNull private final ComponentType threadFilter;
  /**
   * When true, invocations whose enabled flag is false are skipped; the constructor turns it on.
   */
  boolean skipUnmarked;
  /**
   * When true, root rows become one NodeGroup per kind with CallRow children.
   */
  boolean grouped;
  /**
   * When false, prepared kinds and methods whose name matches "prepare" are left out.
   */
  boolean showPrepare;
  /**
   * Sum of totalTime over the invocations kept by the last collectRows; TimeColumn uses it as the
   * bar base.
   */
  long totalTime;

  public InvocationTable(
      @NotNull AppComponent2 session,
      @NotNull Database snapshot,
      @NotNull ComponentType threadFilter
  ) {
    super(Row.EMPTY, new RowFilter());
    this.session = session;
    this.snapshot = snapshot;
    this.threadFilter = threadFilter;

    skipUnmarked = true;

    addColumn(new Column<>("Call", new NameComparator(), new SelectionHandler()));

    addMainColumn(
        new Column<>(
            "Time (ms)", new TimeComparator(), new TimeColumn(), "Elapsed time in milliseconds"));

    addColumn(
        new Column<>(
            "Avg. (ms)", new AverageComparator(), new AverageColumn(), "Average time per invocation"));
   addColumn(
        new Column<>("Count", new CountComparator(), new CountColumn(), "Invocation count"));
  }

  protected @NotNull Row[] rootRows() {
    Row[] rows = buildRows(null);

    return rows;
  }

  protected @NotNull Row[] rowsFor(@NotNull Row parent) {
    Row[] rows = buildRows(parent);

    return rows;
  }

  /**
   * Dispatches on the parent: a NodeGroup yields its stored children, a CallRow is a leaf, and
   * null means the roots, rebuilt from collectRows flat or grouped by kind. Each sibling level is
   * therefore all NodeGroup or all CallRow, which the comparators rely on when they cast both rows
   * to one type.
   */
  private @NotNull Row[] buildRows(@Nullable Object parent) {
    if (parent instanceof NodeGroup) {
      CallRow[] children = ((NodeGroup) parent).children;
      if (children != null) {
        return children;
      }
    } else if (parent instanceof CallRow) {
      Row[] rows = Row.EMPTY;
      if (rows != null) {
        return rows;
      }
    } else if (!grouped) {
      Row[] rows = collectRows();
      if (rows != null) {
        return rows;
      }
    } else {
      // For example, rows A and B of kind K1 with totalTime 5 and 7 and row C of kind K2 with 3
      // give two groups, K1 with sum 12 and K2 with sum 3; group order follows HashMap iteration.
      Map<QueryKind, ArrayList<CallRow>> groups = new HashMap<>();
      Row[] rows = collectRows();
      for (Row row : rows) {
        CallRow call = (CallRow) row;
        CollectionUtils.getOrCreateMapList(groups, call.method).add(call);
      }

      NodeGroup[] output = new NodeGroup[groups.size()];
      int i = 0;
      for (Map.Entry<QueryKind, ArrayList<CallRow>> e : groups.entrySet()) {
        QueryKind method = e.getKey();
        ArrayList<CallRow> methodCalls = e.getValue();
        long sum = 0;
        for (CallRow row : methodCalls) {
          sum += row.totalTime;
        }

        output[i++] = new NodeGroup(method, methodCalls.toArray(new CallRow[0]), sum);
      }

      if (output != null) {
        return output;
      }
    }

    // Reached only if a branch produced null instead of an array.
    throw new IllegalStateException("Method must not return null");
  }

  /**
   * Rebuilds rows from scratch on each call in two passes over the timeline: the first classifies
   * methods as prepare calls when those are hidden, the second filters invocations, merges them
   * into rows and sums their time.
   */
  private @NotNull Row[] collectRows() {
    // Keyed by the invocation's QueryKey, so invocations whose keys are equal under QueryKey's
    // equals share one row.
    Map<QueryKey, CallRow> insertStatements = new HashMap<>();
    ProfilingContext state = this.snapshot.getState();
    ArrayList<QueryKey> timeline = state.getTimeline().select(threadFilter);
    boolean hidePrepareCalls = !showPrepare;
    IdMap<Method, Boolean> prepareMethods = new IdMap<>();
    // Each method is classified once and cached in the IdMap, so the second pass only looks the
    // answer up.
    if (hidePrepareCalls) {
      // Remember for each method whether it is a "prepare" call
      for (QueryKey registration : timeline) {
        Method registrationMethod = state.getMethod(registration.sequence);
        if (registrationMethod == null) {
          continue;
        }

        if (prepareMethods.get(registrationMethod) != null) {
          continue;
        }

        boolean isPrepare = StringUtils.matches(registrationMethod.getName(), "prepare");
        prepareMethods.put(registrationMethod, isPrepare);
      }
    }

    long callTotalTime = 0L;
    for (QueryKey invocation : timeline) {
      if (skipUnmarked && !invocation.enabled) {
        continue;
      }

      if (hidePrepareCalls) {
        if (invocation.getKind().isPrepared()) {
          continue;
        }

        Method method = state.getMethod(invocation.sequence);
        Boolean isPrepare = prepareMethods.get(method);
        // A null lookup result counts as not a prepare call, so the invocation is kept.
        if (Boolean.TRUE.equals(isPrepare)) {
          continue;
        }
      }

      String text = invocation.sql;
      CallRow row = insertStatements.get(invocation);
      if (row == null) {
        row = new CallRow(text, invocation.getKind());
        insertStatements.put(invocation, row);
      }

      row.count += invocation.lastTime;
      row.totalTime += invocation.totalTime;
      callTotalTime += invocation.totalTime;
      row.callSites.add(invocation.sequence);
      // Keep the longest invocation as the one to open
      if (row.rowFlags == 0 || invocation.totalBytes > row.longestTime) {
        row.rowFlags = invocation.executions;
        row.longestTime = invocation.totalBytes;
      }
    }

    this.totalTime = callTotalTime;
    Row[] rows = insertStatements.values().toArray(Row.EMPTY);

    return rows;
  }

  void setThresholdFilter(boolean thresholdEnabled) {
    RowFilter filter = (RowFilter)getFilter();
    if (filter == null) {
      Checks.fail();
    }

    filter.thresholdEnabled = thresholdEnabled;
  }

  @Override
  public boolean isExpandable() {
    return false;
  }

  @Override
  protected Object @NotNull [] getChildren(@NotNull Object object) {
    Row[] rows = rowsFor((Row) object);

    return rows;
  }

  @Override
  protected Object @NotNull [] getRoots() {
    Row[] rows = rootRows();

    return rows;
  }

  /**
   * Renders the Call column and opens invocations from it: a CallRow shows its kind marker, its
   * detail text and an "<Open>" label, a NodeGroup shows only its kind, and any other row type
   * throws.
   */
  private final class SelectionHandler extends ColumnHtmlRenderer {
    @Override
    protected void applyConfig(@NotNull CellState state) {
      Row row = (Row) state.value;
      if (row instanceof CallRow) {
        CallRow insertStatement = (CallRow) row;
        insertStatement.method.render(
            this, grouped ? QueryKind.EmitTarget.EVENT_IN_GROUP : QueryKind.EmitTarget.EVENT_PLAIN_LIST);
        String sql = insertStatement.detail;
        // The "<no detail>" placeholder appears only in grouped mode; in a flat list an empty
        // detail still goes through toDisplayText.
        if (grouped && sql.isEmpty()) {
          appendLabel("<no detail>", Style.MUTED_TEXT);
        } else {
          appendText(StringUtils.toDisplayText(sql));
        }

        if (state.editing) {
          // Only detail longer than 50 characters gets an editor value, wrapped at width 100;
          // shorter ones get null.
          state.editorValue = ComponentDecorator.wrapText(sql.length() > 50 ? sql : null, 100);
        }

        appendSpace(Dimens.SPACING_XS);
        appendLabel("<Open>", Style.ACCENT_TEXT);
        if (state.editing) {
          String tooltip;
          // A count below 2 gets the plain tooltip, which also keeps the average from dividing by
          // zero. Otherwise, for example, totalTime 3,000,000 over count 3 gives avgTimeNs
          // 1,000,000, shown divided by 1000 as 1000.
          if (insertStatement.count < 2) {
            tooltip = "Open event";
          } else {
            long avgTimeNs = insertStatement.totalTime / insertStatement.count;
            tooltip =
                "Open the longest ("
                    + ValueFormatter2.formatCount(insertStatement.longestTime / 1000000L)
                    + "ms) of "
                    + ValueFormatter2.formatCount(insertStatement.count)
                    + " events (average "
                    + ValueFormatter2.formatCount(avgTimeNs / 1000L)
                    + " ms)";
          }

          setToolTip(tooltip);
        }
      } else {
        if (!(row instanceof NodeGroup)) {
          throw new UnsupportedOsException(row);
        }

        NodeGroup group = (NodeGroup) row;
        group.groupKey.render(this, QueryKind.EmitTarget.GROUP_NODE);
      }
    }

    /**
     * Opens the invocation whose id collectRows stored in rowFlags, unless ProbeConstants says to
     * ignore that value; NodeGroup rows open nothing.
     */
    protected void openSource(@NotNull DataView<?> tree, @NotNull Row value) {
      if (value instanceof CallRow) {
        int i = ((CallRow) value).rowFlags;
        if (ProbeConstants.shouldIgnoreRow(i)) {
          return;
        }

        ActionContext context = ComponentContextFactory.forComponent(tree);
        DetailViewOpener.showEvent(session, context, new RecordRef(snapshot, i));
      }
    }

    @Override
    protected void validateElement(@NotNull DataView view, @NotNull Object value) {
      this.openSource(view, (Row) value);
    }
  }

  private static final class AverageColumn extends FormattedValue {
    /**
     * Average is totalTime over count through RatioMetric.safeDivide, then divided by 1000 for
     * display; groups get no value.
     */
    protected void fillAverage(@NotNull Row row) {
      if (row instanceof CallRow) {
        CallRow method = (CallRow) row;
        setValue(RatioMetric.safeDivide(method.totalTime, method.count) / 1000L);
      }
    }

    @Override
    protected void fillValue(@NotNull Object value) {
      this.fillAverage((Row) value);
    }
  }

  private static final class CountComparator implements Comparator {
    public int compareByCount(Row row1, @NotNull Row other) {
      // Groups compare as equal because they carry no count; only the first row's type is checked,
      // relying on homogeneous sibling levels.
      return row1 instanceof NodeGroup ? 0 : MathUtils.compare(((CallRow) row1).count, ((CallRow) other).count);
    }

    @Override
    public int compare(Object o1, @NotNull Object o2) {
      return this.compareByCount((Row) o1, (Row) o2);
    }
  }

  private final class TimeColumn extends FormattedValue {
    protected void fillTime(@NotNull Row row) {
      if (row instanceof CallRow || row instanceof NodeGroup) {
        // Value and bar base are both divided by 1000, so a row with totalTime 250,000 in a table
        // total of 1,000,000 shows 250 against a base of 1000.
        long threshold = 1000L;
        if (row instanceof CallRow) {
          setValue(((CallRow) row).totalTime / threshold);
        } else {
          setValue(((NodeGroup) row).totalTime / threshold);
        }

        setBarBase(InvocationTable.this.totalTime / threshold);
      }
    }

    @Override
    protected void fillValue(@NotNull Object value) {
      this.fillTime((Row) value);
    }
  }

  private static final class CountColumn extends FormattedValue {
    protected void fillCount(@NotNull Row row) {
      if (row instanceof CallRow) {
        CallRow method = (CallRow) row;
        setValue(method.count);
      }
    }

    @Override
    protected void fillValue(@NotNull Object value) {
      this.fillCount((Row) value);
    }
  }

  private static final class NameComparator implements Comparator {
    /**
     * Groups order by their kind's display name and calls by detail text, both ignoring case.
     */
    public int compareByName(Row row1, Row row2) {
      if (row1 instanceof NodeGroup) {
        NodeGroup g1 = (NodeGroup) row1;
        NodeGroup g2 = (NodeGroup) row2;
        return g1.groupKey.getDisplayName().compareToIgnoreCase(g2.groupKey.getDisplayName());
      } else {
        CallRow call1 = (CallRow) row1;
        CallRow call2 = (CallRow) row2;
        return call1.detail.compareToIgnoreCase(call2.detail);
      }
    }

    @Override
    public int compare(Object o1, Object o2) {
      return this.compareByName((Row) o1, (Row) o2);
    }
  }

  private static final class RowFilter implements Filter {
    private boolean thresholdEnabled;

    /**
     * With the threshold off every row is visible. With it on, a CallRow needs a nonzero count and
     * totalTime of at least 1000, and a NodeGroup needs a group totalTime of at least 1000, so 999
     * is hidden and 1000 shown; any other row stays visible.
     */
    public boolean isVisible(@NotNull Row row) {
      if (!thresholdEnabled) {
        return true;
      } else if (row instanceof CallRow) {
        CallRow call = (CallRow) row;
        return call.count != 0L && call.totalTime >= 1000L;
      } else {
        return row instanceof NodeGroup ? ((NodeGroup) row).totalTime >= 1000L : true;
      }
    }

    @Override
    public boolean accept(@NotNull Object value) {
      return this.isVisible((Row)value);
    }
  }

  private static final class TimeComparator implements Comparator {
    public int compareByTime(Row row1, Row row2) {
      // Sorts groups by summed time and calls by their own totalTime.
      if (row1 instanceof NodeGroup) {
        NodeGroup g1 = (NodeGroup) row1;
        NodeGroup g2 = (NodeGroup) row2;
        return MathUtils.compare(g1.totalTime, g2.totalTime);
      } else {
        CallRow call1 = (CallRow) row1;
        CallRow call2 = (CallRow) row2;
        return MathUtils.compare(call1.totalTime, call2.totalTime);
      }
    }

    @Override
    public int compare(Object o1, Object o2) {
      return this.compareByTime((Row) o1, (Row) o2);
    }
  }

  private static final class AverageComparator implements Comparator {
    public int compareByAverage(Row row1, Row row2) {
      if (row1 instanceof NodeGroup) {
        return 0;
      } else {
        CallRow c1 = (CallRow) row1;
        CallRow c2 = (CallRow) row2;
        return MathUtils.compare(RatioMetric.safeDivide(c1.totalTime, c1.count), RatioMetric.safeDivide(c2.totalTime, c2.count));
      }
    }

    @Override
    public int compare(Object o1, Object o2) {
      return this.compareByAverage((Row) o1, (Row) o2);
    }
  }
}
