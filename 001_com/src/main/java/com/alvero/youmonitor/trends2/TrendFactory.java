/*
 * Rebuilds a report item from a stored spec by testing the spec's runtime type against a fixed
 * chain of instanceof checks and calling the matching constructor. TrendRegistry.load uses it for
 * every spec read from the config, so each spec type the registry stores needs a branch here. The
 * first matching test wins, so the order matters wherever one spec type extends another. A spec
 * type that matches no test raises UnexpectedValueException carrying the spec.
 */
package com.alvero.youmonitor.trends2;

import com.alvero.annotations.NotNull;
import com.alvero.support.UnexpectedValueException;
import com.alvero.youmonitor.metrics.build.AntTarget;
import com.alvero.youmonitor.metrics.build.AntTargetCountMetric;
import com.alvero.youmonitor.metrics.build.AntTargetDurationMetric;
import com.alvero.youmonitor.metrics.build.AntTaskCountInfo;
import com.alvero.youmonitor.metrics.build.AntTaskCountMetric;
import com.alvero.youmonitor.metrics.build.AntTaskDurationInfo;
import com.alvero.youmonitor.metrics.build.AntTaskDurationMetric;
import com.alvero.youmonitor.metrics.build.BuildAverageCpuKey;
import com.alvero.youmonitor.metrics.build.BuildAverageCpuMetric;
import com.alvero.youmonitor.metrics.build.BuildDurationKey;
import com.alvero.youmonitor.metrics.build.BuildDurationMetric;
import com.alvero.youmonitor.metrics.build.BuildMaxMemoryKey;
import com.alvero.youmonitor.metrics.build.BuildMaxMemoryMetric;
import com.alvero.youmonitor.metrics.build.FailedTestCountKey;
import com.alvero.youmonitor.metrics.build.FailedTestCountMetric;
import com.alvero.youmonitor.metrics.build.GradleBuildCountData;
import com.alvero.youmonitor.metrics.build.GradleBuildCountMetric;
import com.alvero.youmonitor.metrics.build.GradleBuildTrend;
import com.alvero.youmonitor.metrics.build.GradleBuildTrendTarget;
import com.alvero.youmonitor.metrics.build.GradleTaskCountData;
import com.alvero.youmonitor.metrics.build.GradleTaskCountMetric;
import com.alvero.youmonitor.metrics.build.GradleTaskKey;
import com.alvero.youmonitor.metrics.build.GradleTaskTrend;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseCountMetric;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseData;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseDurationSection;
import com.alvero.youmonitor.metrics.build.JUnitTestCaseInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalCountInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalCountSection;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationSection;
import com.alvero.youmonitor.metrics.build.MavenPhaseCountInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseCountSection;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationSection;
import com.alvero.youmonitor.metrics.build.MavenProjectCountInfo;
import com.alvero.youmonitor.metrics.build.MavenProjectCountSection;
import com.alvero.youmonitor.metrics.build.MavenProjectDurationSection;
import com.alvero.youmonitor.metrics.build.MavenProjectInfo;
import com.alvero.youmonitor.metrics.build.MavenTargetInfo;
import com.alvero.youmonitor.metrics.build.MethodIdentity;
import com.alvero.youmonitor.metrics.build.MethodIdentityView;
import com.alvero.youmonitor.metrics.build.MethodLinkItem;
import com.alvero.youmonitor.metrics.build.MethodSourceItem;
import com.alvero.youmonitor.metrics.build.TestCountInSuiteSection;
import com.alvero.youmonitor.metrics.build.TestCountKey;
import com.alvero.youmonitor.metrics.build.TestDurationKey;
import com.alvero.youmonitor.metrics.build.TestSuiteCountInfo;
import com.alvero.youmonitor.metrics.build.TestSuiteDurationInfo;
import com.alvero.youmonitor.metrics.build.TestSuiteDurationSection;
import com.alvero.youmonitor.metrics.build.TotalTestCountMetric;
import com.alvero.youmonitor.metrics.build.TotalTestDurationMetric;

public final class TrendFactory {
  /**
   * Returns a new item on every call; nothing is cached or shared between calls.
   */
  public @NotNull ReportItem create(@NotNull DataInfo dataInfo) {
    // A MavenTargetInfo spec yields an AntTargetCountMetric; the choice is made by type alone, and
    // the spec object itself is passed on, cast to that type.
    if (dataInfo instanceof MavenTargetInfo) {
      return new AntTargetCountMetric((MavenTargetInfo)dataInfo);
    } else if (dataInfo instanceof AntTarget) {
      return new AntTargetDurationMetric((AntTarget)dataInfo);
    } else if (dataInfo instanceof AntTaskCountInfo) {
      return new AntTaskCountMetric((AntTaskCountInfo)dataInfo);
    } else if (dataInfo instanceof AntTaskDurationInfo) {
      return new AntTaskDurationMetric((AntTaskDurationInfo)dataInfo);
    } else if (dataInfo instanceof BuildAverageCpuKey) {
      return new BuildAverageCpuMetric();
    } else if (dataInfo instanceof BuildDurationKey) {
      return new BuildDurationMetric();
    } else if (dataInfo instanceof BuildMaxMemoryKey) {
      return new BuildMaxMemoryMetric();
    } else if (dataInfo instanceof FailedTestCountKey) {
      return new FailedTestCountMetric();
    } else if (dataInfo instanceof GradleBuildCountData) {
      return new GradleBuildCountMetric((GradleBuildCountData)dataInfo);
    } else if (dataInfo instanceof GradleBuildTrendTarget) {
      return new GradleBuildTrend((GradleBuildTrendTarget)dataInfo);
    } else if (dataInfo instanceof GradleTaskCountData) {
      return new GradleTaskCountMetric((GradleTaskCountData)dataInfo);
    } else if (dataInfo instanceof GradleTaskKey) {
      return new GradleTaskTrend((GradleTaskKey)dataInfo);
    } else if (dataInfo instanceof MethodIdentityView) {
      return new MethodSourceItem((MethodIdentityView)dataInfo);
    } else if (dataInfo instanceof MethodIdentity) {
      return new MethodLinkItem((MethodIdentity)dataInfo);
    } else if (dataInfo instanceof JUnitTestCaseData) {
      return new JUnitTestCaseCountMetric((JUnitTestCaseData)dataInfo);
    } else if (dataInfo instanceof JUnitTestCaseInfo) {
      return new JUnitTestCaseDurationSection((JUnitTestCaseInfo)dataInfo);
    } else if (dataInfo instanceof TestSuiteCountInfo) {
      return new TestCountInSuiteSection((TestSuiteCountInfo)dataInfo);
    } else if (dataInfo instanceof TestSuiteDurationInfo) {
      return new TestSuiteDurationSection((TestSuiteDurationInfo)dataInfo);
    } else if (dataInfo instanceof MavenGoalCountInfo) {
      return new MavenGoalCountSection((MavenGoalCountInfo)dataInfo);
    } else if (dataInfo instanceof MavenGoalDurationInfo) {
      return new MavenGoalDurationSection((MavenGoalDurationInfo)dataInfo);
    } else if (dataInfo instanceof MavenPhaseCountInfo) {
      return new MavenPhaseCountSection((MavenPhaseCountInfo)dataInfo);
    } else if (dataInfo instanceof MavenPhaseDurationInfo) {
      return new MavenPhaseDurationSection((MavenPhaseDurationInfo)dataInfo);
    } else if (dataInfo instanceof MavenProjectCountInfo) {
      return new MavenProjectCountSection((MavenProjectCountInfo)dataInfo);
    } else if (dataInfo instanceof MavenProjectInfo) {
      return new MavenProjectDurationSection((MavenProjectInfo)dataInfo);
    } else if (dataInfo instanceof TestCountKey) {
      return new TotalTestCountMetric();
    } else if (dataInfo instanceof TestDurationKey) {
      return new TotalTestDurationMetric();
    } else {
      throw new UnexpectedValueException(dataInfo);
    }
  }
}
