/*
 * Builds the JUnit summary report section in its constructor. It counts JUnit tests by status,
 * then adds a key/value block with the total JUnit duration and the test, failed and skipped
 * counts, followed by a section listing the top tests.
 */
package com.alvero.youmonitor.junit;

import com.alvero.annotations.NotNull;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.support.PortHolder;
import com.alvero.youmonitor.TestResultUtils;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.eventdata.TestRunInfo;
import com.alvero.youmonitor.panels.ReportContext;
import com.alvero.youmonitor.panels.ReportSection;

public final class JUnitSummarySection extends ReportSection {
    public JUnitSummarySection(@NotNull ReportContext session) {
        super(session);
        if (session == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        BuildInfo buildInfo = session.buildData;
        TestRunInfo testInfo = buildInfo.getEventTree();
        PortHolder all = new PortHolder();
        PortHolder failed = new PortHolder();
        PortHolder skipped = new PortHolder();
        // The holders come in the order total, passed, failed, skipped, as in
        // TestFilterPanel.update. The passed count goes into a throwaway holder because the
        // summary does not show it.
        TestResultUtils.countByStatus(buildInfo, JUnitTest.class, all, new PortHolder(), failed, skipped);
        addKeyValueSection("JUnit Summary", "JUnit duration", TimeLabels.formatDurationPrecise(testInfo.getJUnitMetric().getDuration()), "Tests", TimeLabels.formatCount(all.get()), "Failed", TimeLabels.formatCount(failed.get()), "Skipped", TimeLabels.formatCount(skipped.get()));
        addComponentSection("Top JUnit Tests", buildItemsSection(buildInfo, JUnitTest.class), "There are no tests");
    }
}
