/*
 * Groups JUnit tests under one class name, feeding each test's start time and duration into the
 * inherited counter statistics, and builds per-class detail trends keyed on that same name.
 */
package com.alvero.youmonitor.junit;

import com.alvero.youmonitor.build.AbstractCounterStats;
import com.alvero.youmonitor.build.metrics.JUnitTestCaseCountMetric;
import com.alvero.youmonitor.build.metrics.JUnitTestCountTrend;
import com.alvero.youmonitor.build.metrics.TestCaseDurationNode;
import com.alvero.youmonitor.build.metrics.TestCaseInfo;
import com.alvero.youmonitor.trend.Trend;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Represents a class of tests
 */
public class TestClassGroup extends AbstractCounterStats<JUnitTest> {

    @NotNull
    public final String className;

    public TestClassGroup(@NotNull String className) {
        this.className = className;
    }

    public void addTest(@NotNull JUnitTest test) {
        // The test is recorded together with its own start time and duration.
        record(test, test.getStartTime(), test.getDuration());
    }

    @Override
    @NotNull
    public String getClassName() {
        return className;
    }

    @NotNull
    @Override
    public final List<? extends Trend> createDetails() {
        // Capacity two matches the duration node and count metric added below, both keyed by
        // className.
        List<Trend> result = new ArrayList<>(2);
        result.add(new TestCaseDurationNode(new TestCaseInfo(className)));
        result.add(new JUnitTestCaseCountMetric(new JUnitTestCountTrend(className)));
        return result;
    }
}
