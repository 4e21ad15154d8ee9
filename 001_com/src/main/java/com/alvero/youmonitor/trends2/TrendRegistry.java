/*
 * Keeps the ordered list of report items for one profiling session and keeps the config in step
 * with it. load fills an empty registry once, either from the specs stored under the session's
 * guid or from six default items. setTrends and remove then change the list, write every item's
 * spec back to the config, and count the change with ActionDispatcher under the spec's type name.
 * Listeners hear onChanged after each addAll and remove.
 */
package com.alvero.youmonitor.trends2;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.statistics.ActionDispatcher;
import com.alvero.youmonitor.config.Config;
import com.alvero.youmonitor.eventdata.ProfilingSession;
import com.alvero.youmonitor.metrics.build.BuildAverageCpuMetric;
import com.alvero.youmonitor.metrics.build.BuildDurationMetric;
import com.alvero.youmonitor.metrics.build.BuildMaxMemoryMetric;
import com.alvero.youmonitor.metrics.build.FailedTestCountMetric;
import com.alvero.youmonitor.metrics.build.TotalTestCountMetric;
import com.alvero.youmonitor.metrics.build.TotalTestDurationMetric;

import java.util.ArrayList;
import java.util.List;

public final class TrendRegistry {
  public static interface Listener {
    default void onChanged() {
    }
  }

  @NotNull private final ArrayList<Listener> listeners = new ArrayList<>(2);
  @NotNull private final ArrayList<ReportItem> trendList = new ArrayList<>();
  @NotNull private final ProfilingSession session;
  @NotNull private final Config store;

  public TrendRegistry(@NotNull ProfilingSession session, @NotNull Config store) {
    this.session = session;
    this.store = store;
  }

  public final void addListener(@NotNull Listener listener) {
    // A listener may be registered only once, so each change reaches it a single time.
    Preconditions2.requireFalse(listeners.contains(listener));
    listeners.add(listener);
  }

  public final void removeListener(@NotNull Listener listener) {
    listeners.remove(listener);
  }

  public final boolean contains(@NotNull ReportItem trend) {
    return trendList.contains(trend);
  }

  public final ArrayList<? extends ReportItem> getTrends() {
    return trendList;
  }

  public final void setTrends(@NotNull List<? extends ReportItem> trendList) {
    // The list is updated and listeners are called before the specs are written and the additions
    // counted, so listeners already see the new items.
    addAll(trendList);
    publishTrends();
    notifyTrendsAdded(trendList);
  }

  public final void addAll(@NotNull List<? extends ReportItem> trendList) {
    ArrayList trends = this.trendList;
    for (ReportItem trend : trendList) {
      // Checked for each item against the list as it grows, so a duplicate inside the argument
      // itself is also rejected, with the items before it already in the list.
      Preconditions2.requireFalse(trends.contains(trend));
      trends.add(trend);
    }
    notifyListeners();
  }

  private void publishTrends() {
    ArrayList<DataInfo> specs = new ArrayList<>(trendList.size());
    trendList.forEach(trend -> specs.add(trend.getSpec()));
    store.setTrends(session.getGuid(), specs);
  }

  private void notifyTrendsAdded(@NotNull List<? extends ReportItem> trends) {
    for (ReportItem trend : trends) {
      String typeName = store.typeNameOf(trend.getSpec());
      if (typeName != null) {
        ActionDispatcher.getInstance().incrementCount("trendAdd", typeName);
      }
    }
  }

  private void notifyTrendRemoved(@NotNull ReportItem trend) {
    String typeName = store.typeNameOf(trend.getSpec());
    if (typeName != null) {
      ActionDispatcher.getInstance().incrementCount("trendRemove", typeName);
    }
  }


  public final void remove(@NotNull ReportItem trend) {
    ArrayList trends = trendList;
    Preconditions2.requireTrue(trends.contains(trend));
    trends.remove(trend);
    notifyListeners();
    publishTrends();
    notifyTrendRemoved(trend);
  }

  private void notifyListeners() {
    for (Listener listener : listeners) {
      listener.onChanged();
    }
  }

  public final void load() {
    Preconditions2.requireEmpty(trendList);
    ArrayList<DataInfo> specs = store.getTrends(session.getGuid());
    ArrayList<ReportItem> trends = new ArrayList<>();
    // Null means nothing is stored; an empty stored list is different and yields an empty registry
    // rather than the defaults.
    if (specs != null) {
      TrendFactory factory = new TrendFactory();
      for (DataInfo dataInfo : specs) {
        trends.add(factory.create(dataInfo));
      }
    } else {
      // Nothing stored for this session yet: start with the default trends
      trends.add(new BuildDurationMetric());
      trends.add(new BuildAverageCpuMetric());
      trends.add(new BuildMaxMemoryMetric());
      trends.add(new FailedTestCountMetric());
      trends.add(new TotalTestCountMetric());
      trends.add(new TotalTestDurationMetric());
    }
    // load only adds: it neither writes the list back to the config nor counts additions, unlike
    // setTrends.
    addAll(trends);
  }

  /**
   * Empties the list without notifying listeners or touching the config; afterwards load's
   * empty-list requirement holds again.
   */
  public final void clear() {
    trendList.clear();
  }
}
