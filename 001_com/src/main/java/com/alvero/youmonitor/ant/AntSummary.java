/*
 * Builds the Ant section of a report entirely in the constructor, from the context's build data. A
 * key/value block gives the overall Ant duration and the counts of target and task events. Ranked
 * lists of targets and tasks follow, each with its own message for when the list is empty.
 */
package com.alvero.youmonitor.ant;

import com.alvero.annotations.NotNull;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.TestRunInfo;
import com.alvero.youmonitor.metrics.build.MetricCounter;
import com.alvero.youmonitor.panels.ReportContext;
import com.alvero.youmonitor.panels.ReportSection;

public final class AntSummary extends ReportSection {

  public AntSummary(@NotNull ReportContext ctx) {
    super(ctx);

    BuildInfo buildInfo = ctx.buildData;
    TestRunInfo testRun = buildInfo.getEventTree();
    // Each count is the trend value of a MetricCounter for one event class, cut to an int by
    // intValue.
    int targetCount = testRun.getTrend(new MetricCounter(AntTarget.class)).intValue();
    int taskCount = testRun.getTrend(new MetricCounter(AntTask.class)).intValue();

    addKeyValueSection("Ant Summary",
                    "Ant duration", TimeLabels.formatDurationPrecise(buildInfo.getEventTree().getAntMetric().getDuration()),
                    "Targets", TimeLabels.formatCount(targetCount),
                    "Tasks", TimeLabels.formatCount(taskCount));
    addComponentSection("Top Ant Targets",
                        buildItemsSection(buildInfo, AntTarget.class),
                        "There are no Ant targets");
    addComponentSection("Top Ant Tasks",
                        buildItemsSection(buildInfo, AntTask.class),
                        "There are no Ant tasks");
  }
}
