/*
 * Keeps the ordered list of trends for one project and stores their definitions through a
 * TrendStore under the project's guid. It notifies listeners after adds and removes and counts
 * each add and remove in usage statistics. load expects an empty manager, and every later add or
 * remove rewrites the full stored list.
 */
package com.alvero.youmonitor.trend;

import com.alvero.statistics.UsageStatistics;
import com.alvero.util2.Checks;
import com.alvero.youmonitor.model.Project;
import com.alvero.youmonitor.build.metrics.TotalTestCountMetric;
import com.alvero.youmonitor.build.metrics.TotalTestDurationMetric;
import com.alvero.youmonitor.build.metrics.BuildAverageCpuUsageMetric;
import com.alvero.youmonitor.build.metrics.BuildDurationMetric;
import com.alvero.youmonitor.build.metrics.BuildMaxMemoryMetric;
import com.alvero.youmonitor.build.metrics.FailedTestCountMetric;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class TrendManager {
  private final @NotNull Project project;
  private final @NotNull TrendStore store;
  private final @NotNull ArrayList<TrendListener> listeners = new ArrayList<>(2);
  private final @NotNull ArrayList<Trend> trends = new ArrayList<>();

  public TrendManager(@NotNull Project project, @NotNull TrendStore store) {
    this.project = project;
    this.store = store;
  }

  public final void addListener(@NotNull TrendListener listener) {
    if (listeners.contains(listener)) Checks.fail();
    listeners.add(listener);
  }

  public final void removeListener(@NotNull TrendListener listener) {
    listeners.remove(listener);
  }

  public final boolean contains(@NotNull Trend t) {
    return trends.contains(t);
  }

  /**
   * Hands out the internal list itself, so edits made through it skip saving and listener
   * notification.
   */
  public final ArrayList<? extends Trend> getTrends() {
    return trends;
  }

  /**
   * Appends rather than clears: existing trends stay, then the whole list is saved and each new
   * trend is counted.
   */
  public final void replaceTrends(@NotNull List<? extends Trend> list) {
    addTrends(list);
    saveTrends();
    logTrendsAdded(list);
  }

  /**
   * A duplicate by Trend.equals triggers Checks.fail(), including a repeat within list itself.
   * Listeners get one onChanged after the whole batch.
   */
  private void addTrends(@NotNull List<? extends Trend> list) {
    ArrayList<Trend> trends = this.trends;
    for (Trend t : list) {
      if (trends.contains(t)) Checks.fail();
      trends.add(t);
    }
    notifyListeners();
  }

  private void saveTrends() {
    ArrayList<JsonRecord> json = new ArrayList<>(trends.size());
    trends.forEach(trend -> json.add(trend.getDefinition()));
    store.putTrends(project.getGuid(), json);
  }

  private void logTrendsAdded(@NotNull List<? extends Trend> list) {
    for (Trend t : list) {
      String name = store.trendTypeName(t.getDefinition());
      // A trend is not counted when the store gives no type name for its definition.
      if (name != null) {
        UsageStatistics.getInstance().incrementCount("trendAdd", name);
      }
    }
  }

  private void logTrendRemoved(@NotNull Trend t) {
    String name = store.trendTypeName(t.getDefinition());
    if (name != null) {
      UsageStatistics.getInstance().incrementCount("trendRemove", name);
    }
  }

  public final void removeTrend(@NotNull Trend t) {
    if (!trends.contains(t)) Checks.fail();
    // Removes the first equal trend, then notifies listeners, saves the list and counts the
    // removal.
    trends.remove(t);
    notifyListeners();
    saveTrends();
    logTrendRemoved(t);
  }

  private void notifyListeners() {
    for (TrendListener listener : listeners) listener.onChanged();
  }

  public final void load() {
    // Expects an empty manager. A null from the store means nothing was saved, and the six
    // defaults are used instead. An empty stored list yields no trends. Neither loaded nor default
    // trends are saved here.
    if (trends.size() != 0) Checks.fail();
    ArrayList<? extends JsonRecord> json = store.getTrends(project.getGuid());
    ArrayList<Trend> trends = new ArrayList<>();
    if (json != null) {
      TrendFactory factory = new TrendFactory();
      for (JsonRecord d : json) trends.add(factory.create(d));
    } else {
      // nothing stored for this project yet: start with the default trends
      trends.add(new BuildDurationMetric());
      trends.add(new BuildAverageCpuUsageMetric());
      trends.add(new BuildMaxMemoryMetric());
      trends.add(new FailedTestCountMetric());
      trends.add(new TotalTestCountMetric());
      trends.add(new TotalTestDurationMetric());
    }
    addTrends(trends);
  }

  /**
   * Empties memory only: listeners are not notified and nothing is saved, which lets load run
   * again.
   */
  public final void clear() {
    trends.clear();
  }

  public interface TrendListener {
    default void onChanged() {
    }
  }
}
