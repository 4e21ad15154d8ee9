package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.ant.AntEvent;
import com.alvero.youmonitor.eventlogui.MavenItem;
import com.alvero.youmonitor.gradle.GradleNode;
import com.alvero.youmonitor.junit.JUnitTest;
import com.alvero.youmonitor.testng.TestMethod;
import com.alvero.youmonitor.testng.TestMethodBase;
import com.alvero.youmonitor.trends2.ValueFunction;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Summarises one build's events: six duration metrics, one per event filter, plus counts and a
 * start-time sum over JUnit and TestNG test events.
 */
public class TestRunInfo {
  private final @NotNull BuildInfo logGroup;
  private final @NotNull Metric antMetric;
  private final @NotNull Metric mavenMetric;
  private final @NotNull Metric gradleMetric;
  private final @NotNull Metric junitMetric;
  private final @NotNull Metric testNgMetric;
  private final @NotNull Metric testMethodMetric;

  private final int recordedCount;
  private final int matchedCount;
  private final long totalValue;
  private final @NotNull HashMap<ValueFunction<?>, Object> trendCache = new HashMap<>();

  public TestRunInfo(@NotNull BuildInfo logGroup) {
    this.logGroup = logGroup;

    // Copied and sorted once by start time so all six metrics share the same ordered list;
    // the group's own event list is left untouched.
    final ArrayList<Event> events = new ArrayList<>(logGroup.getEvents());
    events.sort(Comparator.comparingLong(Event::getStartTime));

    antMetric = new Metric(logGroup, AntEvent.antFilter, events);

    mavenMetric = new Metric(logGroup, MavenItem.MAVEN_FILTER, events);

    gradleMetric = new Metric(logGroup, GradleNode.GRADLE_NODE_FILTER, events);

    junitMetric = new Metric(logGroup, JUnitTest.TEST_FILTER, events);

    testNgMetric = new Metric(logGroup, TestMethodBase.ITEM_FILTER, events);

    testMethodMetric = new Metric(logGroup, TestMethod.METHOD_FILTER, events);

    // Only JUnitTest and TestMethod events count; a failure is any event whose failure field is
    // non-null.
    int failed = 0;
    int total = 0;
    // An int accumulator, so the duration sum wraps on overflow before it is widened to long.
    int hash = 0;
    for (Event event : logGroup.getEvents()) {
      if (event instanceof JUnitTest || event instanceof TestMethod) {
        total++;
        hash += event.getDuration();
        if (event.failure != null) {
          failed++;
        }
      }
    }
    this.recordedCount = failed;
    this.matchedCount = total;
    this.totalValue = hash;
  }

  public final int getRecordedCount() {
    return recordedCount;
  }

  public final int getFailedCount() {
    return getRecordedCount();
  }

  public final int getMatchedCount() {
    return matchedCount;
  }

  public final int getTotalCount() {
    return getMatchedCount();
  }

  public final long getTotalValue() {
    return totalValue;
  }

  /** The summed duration of the test runs. */
  public final long getTotalDuration() { return getTotalValue(); }

  public @NotNull Metric getAntMetric() {
    return antMetric;
  }

  public @NotNull Metric getMavenMetric() {
    return mavenMetric;
  }

  public @NotNull Metric getGradleMetric() {
    return gradleMetric;
  }

  public @NotNull Metric getJUnitMetric() {
    return junitMetric;
  }

  public @NotNull Metric getTestNgMetric() {
    return testNgMetric;
  }

  public @NotNull Metric getTestMethodMetric() {
    return testMethodMetric;
  }

  /**
   * Each function is evaluated at most once per instance while it yields non-null, since
   * HashMap.computeIfAbsent stores nothing for a null result. Evaluation runs under the cache
   * lock, so concurrent callers wait for it.
   */
  public final @NotNull <TrendType> TrendType getTrend(final @NotNull ValueFunction<TrendType> f) {
    final Object trend;
    synchronized (trendCache) {
      trend = trendCache.computeIfAbsent(f, f2 -> f2.evaluate(logGroup));
    }
    //noinspection unchecked
    return (TrendType) trend;
  }

  /** {@link #getTrend} for the untyped collectors, typed by the caller. */
  @SuppressWarnings("unchecked")
  public final @NotNull <T> T collect(final @NotNull ValueFunction<?> f) { return (T) getTrend(f); }

  /**
   * A duration that may be absent; getDuration reports 0 when absent, so use isAvailable to tell an
   * absent value from a real zero.
   */
  public static final class Metric
  {
    private final @Nullable Long value;

    /**
     * The events list arrives already sorted by start time.
     */
    private Metric(@NotNull BuildInfo logGroup, @NotNull EventFilter eventFilter, @NotNull ArrayList<Event> events) {
      value = EventDurations.computeCappedDuration(logGroup, eventFilter, events);
    }

    public long getDuration() {
      return value == null ? 0 : value;
    }

    public boolean isAvailable() {
      return value != null;
    }
  }
}
