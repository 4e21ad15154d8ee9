/*
 * Turns a stored JsonRecord definition back into a live Trend by testing its runtime type against
 * a fixed chain of instanceof checks and building the matching trend class. TrendManager.load
 * calls create once for each stored record, so every record type that can be saved needs a branch
 * here. Most branches pass the record, cast to the tested type, to the new trend's constructor. A
 * few use the record's type only to choose a class built with no arguments. Each listed record
 * type maps to exactly one trend class.
 */
package com.alvero.youmonitor.trend;

import com.alvero.util2.UnsupportedOsException;
import com.alvero.youmonitor.build.metrics.AntTarget;
import com.alvero.youmonitor.build.metrics.AntTargetDurationMetric;
import com.alvero.youmonitor.build.metrics.AntTask;
import com.alvero.youmonitor.build.metrics.AntTaskCountMetric;
import com.alvero.youmonitor.build.metrics.AntTaskDuration;
import com.alvero.youmonitor.build.metrics.AntTaskDurationMetric;
import com.alvero.youmonitor.build.metrics.BuildAverageCpuUsageMetric;
import com.alvero.youmonitor.build.metrics.BuildAvgCpuUsageTrend;
import com.alvero.youmonitor.build.metrics.BuildDurationMetric;
import com.alvero.youmonitor.build.metrics.BuildDurationTrend;
import com.alvero.youmonitor.build.metrics.BuildMaxMemoryMetric;
import com.alvero.youmonitor.build.metrics.BuildMaxMemoryUsageTrend;
import com.alvero.youmonitor.build.metrics.FailedTestCountMetric;
import com.alvero.youmonitor.build.metrics.FailedTestCountTrend;
import com.alvero.youmonitor.trend.metrics.GradleBuildCountMetric;
import com.alvero.youmonitor.build.metrics.GradleBuildCountTrend;
import com.alvero.youmonitor.trend.metrics.GradleBuildDurationMetric;
import com.alvero.youmonitor.build.metrics.GradleBuildDurationTrend;
import com.alvero.youmonitor.trend.metrics.GradleTaskCountMetric;
import com.alvero.youmonitor.build.metrics.GradleTaskCountTrend;
import com.alvero.youmonitor.trend.metrics.GradleTaskDurationMetric;
import com.alvero.youmonitor.build.metrics.GradleTaskDurationTrend;
import com.alvero.youmonitor.trend.metrics.JUnitMethodCallCountMetric;
import com.alvero.youmonitor.build.metrics.JUnitMethodCallCountTrend;
import com.alvero.youmonitor.trend.metrics.JUnitMethodCallDurationMetric;
import com.alvero.youmonitor.build.metrics.JUnitMethodCallDurationTrend;
import com.alvero.youmonitor.trend.metrics.JUnitTestCountMetric;
import com.alvero.youmonitor.build.metrics.JUnitTestCountTrend;
import com.alvero.youmonitor.build.metrics.MavenGoalCountNode;
import com.alvero.youmonitor.build.metrics.MavenGoalDurationInfo;
import com.alvero.youmonitor.build.metrics.MavenGoalDurationNode;
import com.alvero.youmonitor.build.metrics.MavenGoalInfo;
import com.alvero.youmonitor.build.metrics.MavenPhaseCountNode;
import com.alvero.youmonitor.build.metrics.MavenPhaseDurationInfo;
import com.alvero.youmonitor.build.metrics.MavenPhaseDurationNode;
import com.alvero.youmonitor.build.metrics.MavenPhaseInfo;
import com.alvero.youmonitor.build.metrics.MavenProjectCountInfo;
import com.alvero.youmonitor.build.metrics.MavenProjectCountNode;
import com.alvero.youmonitor.build.metrics.MavenProjectDurationNode;
import com.alvero.youmonitor.build.metrics.MavenProjectInfo;
import com.alvero.youmonitor.build.metrics.MavenTargetInfo;
import com.alvero.youmonitor.trend.metrics.MavenTargetMetric;
import com.alvero.youmonitor.build.metrics.TestCaseDurationNode;
import com.alvero.youmonitor.build.metrics.TestCaseInfo;
import com.alvero.youmonitor.build.metrics.TestCountNode;
import com.alvero.youmonitor.build.metrics.TestSuiteCountInfo;
import com.alvero.youmonitor.build.metrics.TestSuiteDurationInfo;
import com.alvero.youmonitor.build.metrics.TestSuiteDurationNode;
import com.alvero.youmonitor.build.metrics.TotalTestCountMetric;
import com.alvero.youmonitor.build.metrics.TotalTestCountTrend;
import com.alvero.youmonitor.build.metrics.TotalTestDurationMetric;
import com.alvero.youmonitor.build.metrics.TotalTestDurationTrend;

import org.jetbrains.annotations.NotNull;

public final class TrendFactory {
  /**
   * The first matching test wins. If one listed record type extends another, the subtype's line
   * must come earlier, or it will be built as its supertype's trend. Place any new type with this
   * in mind.
   */
  public @NotNull Trend create(@NotNull JsonRecord d) {
    // These four records are passed on as the constructor argument, cast to the type just tested.
    if (d instanceof MavenTargetInfo) return new MavenTargetMetric((MavenTargetInfo) d);
    if (d instanceof AntTarget) return new AntTargetDurationMetric((AntTarget) d);
    if (d instanceof AntTask) return new AntTaskCountMetric((AntTask) d);
    if (d instanceof AntTaskDuration) return new AntTaskDurationMetric((AntTaskDuration) d);
    // These four record types only select the class; the record is not passed on, so anything it
    // holds beyond its type has no effect on the new trend.
    if (d instanceof BuildAvgCpuUsageTrend) return new BuildAverageCpuUsageMetric();
    if (d instanceof BuildDurationTrend) return new BuildDurationMetric();
    if (d instanceof BuildMaxMemoryUsageTrend) return new BuildMaxMemoryMetric();
    if (d instanceof FailedTestCountTrend) return new FailedTestCountMetric();
    // These Gradle and JUnit records go to the constructor cast to their own type, so each new
    // trend is built from that specific record.
    if (d instanceof GradleBuildCountTrend) return new GradleBuildCountMetric((GradleBuildCountTrend) d);
    if (d instanceof GradleBuildDurationTrend) return new GradleBuildDurationMetric((GradleBuildDurationTrend) d);
    if (d instanceof GradleTaskCountTrend) return new GradleTaskCountMetric((GradleTaskCountTrend) d);
    if (d instanceof GradleTaskDurationTrend) return new GradleTaskDurationMetric((GradleTaskDurationTrend) d);
    if (d instanceof JUnitMethodCallCountTrend) return new JUnitMethodCallCountMetric((JUnitMethodCallCountTrend) d);
    if (d instanceof JUnitMethodCallDurationTrend) return new JUnitMethodCallDurationMetric((JUnitMethodCallDurationTrend) d);
    if (d instanceof JUnitTestCountTrend) return new JUnitTestCountMetric((JUnitTestCountTrend) d);
    // The test and Maven records follow the same pattern: each is cast to the type just tested and
    // handed to its trend's constructor.
    if (d instanceof TestCaseInfo) return new TestCaseDurationNode((TestCaseInfo) d);
    if (d instanceof TestSuiteCountInfo) return new TestCountNode((TestSuiteCountInfo) d);
    if (d instanceof TestSuiteDurationInfo) return new TestSuiteDurationNode((TestSuiteDurationInfo) d);
    if (d instanceof MavenGoalInfo) return new MavenGoalCountNode((MavenGoalInfo) d);
    if (d instanceof MavenGoalDurationInfo) return new MavenGoalDurationNode((MavenGoalDurationInfo) d);
    if (d instanceof MavenPhaseInfo) return new MavenPhaseCountNode((MavenPhaseInfo) d);
    if (d instanceof MavenPhaseDurationInfo) return new MavenPhaseDurationNode((MavenPhaseDurationInfo) d);
    if (d instanceof MavenProjectCountInfo) return new MavenProjectCountNode((MavenProjectCountInfo) d);
    if (d instanceof MavenProjectInfo) return new MavenProjectDurationNode((MavenProjectInfo) d);
    // Like the four record types earlier, these two are matched by type only and the trends are
    // built without arguments.
    if (d instanceof TotalTestCountTrend) return new TotalTestCountMetric();
    if (d instanceof TotalTestDurationTrend) return new TotalTestDurationMetric();
    // Reached only when no branch matched; the record is passed to the exception. Because load
    // does not catch it, a single unrecognised stored record stops the whole load.
    throw new UnsupportedOsException(d);
  }
}
