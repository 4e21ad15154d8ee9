/*
 * Builds the Gradle section of a build report from the context's build data. It sums durations per
 * project name and counts GradleTask events through a MetricCounter trend. It then adds a
 * key-value block with the total Gradle duration and both counts, followed by tables of top
 * projects and top tasks, each with its own text for the empty case.
 */
package com.alvero.youmonitor.gradle;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.NotNull;
import com.alvero.support.Pair;
import com.alvero.youmonitor.TestResultUtils;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.TestRunInfo;
import com.alvero.youmonitor.metrics.build.MetricCounter;
import com.alvero.youmonitor.panels.ReportContext;
import com.alvero.youmonitor.panels.ReportSection;

import java.util.List;

import javax.swing.JLabel;

public final class GradleSummary extends ReportSection {
  public GradleSummary(@NotNull ReportContext context) {
    super(context);
    BuildInfo data = context.buildData;
    TestRunInfo eventTree = data.getEventTree();
    
    final List<? extends Pair<String, Long>> projects = TestResultUtils.sumDurationsByName(data);
    int tasksCount = eventTree.getTrend(new MetricCounter(GradleTask.class)).intValue();
    
    // The arguments after the title alternate between a label and its formatted value.
    addKeyValueSection("Gradle Summary",
        "Gradle duration", TimeLabels.formatDurationPrecise(eventTree.getGradleMetric().getDuration()),
        "Projects", TimeLabels.formatCount(projects.size()), "Tasks", TimeLabels.formatCount(tasksCount));
    
    addComponentSection("Top Gradle Projects",
        buildTable(projects, p -> new JLabel(p.getFirst()), Pair::getSecond),
        "There are no Gradle projects");
    
    addComponentSection("Top Gradle Tasks",
        buildItemsSection(data, GradleTask.class),
        "There are no Gradle tasks");
  }
}
