/*
 * Builds the TestNG part of a report. It counts TestMethod events by status, then shows the
 * overall TestNG duration with the number of tests and failures, followed by a component listing
 * the top test methods.
 */
package com.alvero.youmonitor.testng;

import com.alvero.annotations.NotNull;
import com.alvero.ae.statistics.TimeLabels;
import com.alvero.support.PortHolder;
import com.alvero.youmonitor.TestResultUtils;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.panels.ReportContext;
import com.alvero.youmonitor.panels.ReportSection;

public final class TestNgSummary extends ReportSection {
    public TestNgSummary(@NotNull ReportContext ctx) {
        super(ctx);

        BuildInfo session = ctx.buildData;

        PortHolder tests = new PortHolder();
        PortHolder failed = new PortHolder();
        // Only the first and third holders are read afterwards, as total tests and failed tests.
        // The other two receive counts that are then discarded.
        TestResultUtils.countByStatus(session, TestMethod.class, tests, new PortHolder(), failed, new PortHolder());

        addKeyValueSection("TestNG Summary", "TestNG duration", TimeLabels.formatDurationPrecise(session.getEventTree().getTestNgMetric().getDuration()),
                "Tests", TimeLabels.formatCount(tests.getValue()), "Failed", TimeLabels.formatCount(failed.getValue()));

        addComponentSection("Top TestNG Tests", buildItemsSection(session, TestMethod.class), "There are no tests");
    }
}
