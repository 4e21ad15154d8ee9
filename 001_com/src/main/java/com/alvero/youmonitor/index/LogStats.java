/*
 * Computes per-Build summary figures once, in the constructor: six Metric values and counts over
 * the build's test events. Each Metric comes from DurationCalculator.clampedDuration over the
 * events sorted by start time, with a different event filter. Only JUnitTest and TestMethodNode2
 * events feed the counts and the summed duration. Trend results are computed lazily and cached per
 * TrendFunction, and that cache is the only state that changes after construction.
 */
package com.alvero.youmonitor.index;

import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.ant.AntEvent;
import com.alvero.youmonitor.gradle.GradleNode;
import com.alvero.youmonitor.junit.JUnitTest;
import com.alvero.youmonitor.maven.MavenEvent;
import com.alvero.youmonitor.testng.TestMethodNode;
import com.alvero.youmonitor.testng.TestMethodNode2;
import com.alvero.youmonitor.trend.TrendFunction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class LogStats {
  @NotNull
  private final Build group;

  @NotNull
  private final Metric threadStats;
  @NotNull
  private final Metric classStats;
  @NotNull
  private final Metric methodStats;
  @NotNull
  private final Metric memoryStats;
  @NotNull
  private final Metric gcStats;
  @NotNull
  private final Metric objectStats;

  /**
   * Number of counted test events whose attributes are non-null.
   */
  private final int markedCount;
  /**
   * Number of JUnitTest or TestMethodNode2 events; all other events are skipped.
   */
  private final int countedSamples;
  /**
   * Sum of the counted events' durations, e.g. a JUnitTest of 30 with attributes plus a
   * TestMethodNode2 of 20 without them gives 50, with 2 samples and a marked count of 1.
   */
  private final long totalSize;

  public LogStats(@NotNull Build group) {
    trendCache = new HashMap<TrendFunction<?>, Object>();
    this.group = group;
    // The events are copied before sorting so the build's own list keeps its order, and all six
    // metrics share this one sorted copy.
    final ArrayList<MeasurableRecord> views = new ArrayList<MeasurableRecord>(group.getEvents());
    views.sort(Comparator.comparingLong(MeasurableRecord::getStartTime));
    threadStats = new Metric(group, AntEvent.VM_THREAD_FILTER, views);
    classStats = new Metric(group, MavenEvent.mavenFilter, views);
    methodStats = new Metric(group, GradleNode.GRADLE_FILTER, views);
    memoryStats = new Metric(group, JUnitTest.TEST_FILTER, views);
    gcStats = new Metric(group, TestMethodNode.METHOD_FILTER, views);
    objectStats = new Metric(group, TestMethodNode2.IS_TEST_METHOD, views);
    int markedCount = 0;
    int countedSamples = 0;
    int totalSize = 0;
    // Walks the events in their original order, which is enough because only counts and sums are
    // taken.
    for (final MeasurableRecord testNode : group.getEvents()) {
      if (!(testNode instanceof JUnitTest) && !(testNode instanceof TestMethodNode2))
        continue;

      countedSamples++;
      totalSize += testNode.getDuration();
      if (testNode.attributes != null)
        markedCount++;
    }
    this.markedCount = markedCount;
    this.countedSamples = countedSamples;
    this.totalSize = totalSize;
  }

  public final int getMarkedCount() {
    return markedCount;
  }

  public final int getCountedSamples() {
    return countedSamples;
  }

  public final long getTotalSize() {
    return totalSize;
  }

  @NotNull
  public Metric getThreadStats() {
    final Metric threadStats = this.threadStats;
    if (threadStats == null) throw new IllegalStateException();
    return threadStats;
  }

  @NotNull
  public Metric getClassStats() {
    final Metric classStats = this.classStats;
    if (classStats == null) throw new IllegalStateException();
    return classStats;
  }

  @NotNull
  public Metric getMethodStats() {
    final Metric methodStats = this.methodStats;
    if (methodStats == null) throw new IllegalStateException();
    return methodStats;
  }

  @NotNull
  public Metric getMemoryStats() {
    final Metric memoryStats = this.memoryStats;
    if (memoryStats == null) throw new IllegalStateException();
    return memoryStats;
  }

  @NotNull
  public Metric getGcStats() {
    final Metric gcStats = this.gcStats;
    if (gcStats == null) throw new IllegalStateException();
    return gcStats;
  }

  @NotNull
  public Metric getObjectStats() {
    final Metric objectStats = this.objectStats;
    if (objectStats == null) throw new IllegalStateException();
    return objectStats;
  }

  /**
   * Maps each TrendFunction to its evaluated result for this build; it is filled on demand and
   * never cleared.
   */
  @NotNull
  private final HashMap<TrendFunction<?>,Object> trendCache;

  /**
   * Evaluation runs while holding the cache monitor, so each function is evaluated at most once
   * per instance, but a slow evaluation blocks other getTrend callers on this instance. If
   * evaluate returns null, nothing is cached, the call throws IllegalStateException and the next
   * call evaluates again. The unchecked cast relies on each key function having produced its own
   * result type.
   */
  @SuppressWarnings("unchecked")
  @NotNull
  public final <TrendType> TrendType getTrend(@NotNull final TrendFunction<TrendType> trend) {
    final Object ret;
    synchronized (trendCache) {
      ret = trendCache.computeIfAbsent(trend, f -> f.evaluate(group));
    }
    if (ret == null) throw new IllegalStateException();
    return (TrendType) ret;
  }

  /**
   * Holds one duration computed from the events that pass one filter; it is fixed at construction.
   */
  public static final class Metric {
    /**
     * null means not set
     */
    @Nullable
    private final Long value;

    private Metric(@NotNull Build group, @NotNull EventFilter filter, @NotNull ArrayList<MeasurableRecord> views) {
      value = DurationCalculator.clampedDuration(group, filter, views);
    }

    /**
     * Returns 0 when no value was computed, so use hasValue to tell an absent value from a real
     * zero.
     */
    public long getValue() {
      return value == null ? 0 : value;
    }

    public boolean hasValue() {
      return value != null;
    }
  }
}
