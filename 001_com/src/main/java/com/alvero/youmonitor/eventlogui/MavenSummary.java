/*
 * Builds the Maven part of a build report as soon as it is constructed. It adds a key-value block
 * with the total Maven duration and the project count, then ranked lists of projects and of goals,
 * each with its own message for when it is empty.
 */
package com.alvero.youmonitor.eventlogui;

import com.alvero.ae.statistics.TimeLabels;
import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.TestRunInfo;
import com.alvero.youmonitor.metrics.build.MetricCounter;
import com.alvero.youmonitor.panels.ReportContext;
import com.alvero.youmonitor.panels.ReportSection;

public final class MavenSummary extends ReportSection {

  public MavenSummary(@NotNull ReportContext context) {
    super(context);
    BuildInfo session = context.buildData;
    TestRunInfo root = session.getEventTree();
    // The count comes from a MetricCounter over MavenProjectRecord in the event tree and is taken
    // as an int.
    int mavenProjectCount = root.getTrend(new MetricCounter(MavenProjectRecord.class)).intValue();
    addKeyValueSection(
            "Maven Summary",
            "Maven duration", TimeLabels.formatDurationPrecise(root.getMavenMetric().getDuration()),
            "Projects", TimeLabels.formatCount(mavenProjectCount)
    );
    addComponentSection(
            "Top Maven Projects",
            buildItemsSection(session, MavenProjectRecord.class),
            "There are no Maven projects");
    addComponentSection(
            "Top Maven Goals",
            buildItemsSection(session, MavenExecutionRecord.class),
            "There are no Maven goals");
  }

}
