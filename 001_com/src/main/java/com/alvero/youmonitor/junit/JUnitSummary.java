package com.alvero.youmonitor.junit;

import com.alvero.ak.allocation.ValueFormatter2;
import com.alvero.util2.Counter;
import com.alvero.youmonitor.ResultUtils;
import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.model.Timing;
import com.alvero.youmonitor.view.BuildDetails;
import com.alvero.youmonitor.view.SummaryView;

import org.jetbrains.annotations.NotNull;

/**
 * Summary page for JUnit: total duration, test, failed and skipped counts, then the top tests.
 */
public final class JUnitSummary extends SummaryView {
    public JUnitSummary(@NotNull BuildDetails buildDetails) {
        if (buildDetails == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        super(buildDetails);
        Build b = buildDetails.build;
        Timing timing = b.getTiming();

        Counter total = new Counter();
        Counter failed = new Counter();
        Counter skipped = new Counter();
        // Passed tests go into a counter that is thrown away; only total, failed and skipped are
        // shown.
        ResultUtils.countOutcomes(b, JUnitTest.class, total, new Counter(), failed, skipped);

        addSummary("JUnit Summary", "JUnit duration",
                ValueFormatter2.formatLongDuration(timing.getTestTime().getDuration()),
                "Tests", ValueFormatter2.formatCount(total.getValue()),
                "Failed", ValueFormatter2.formatCount(failed.getValue()),
                "Skipped", ValueFormatter2.formatCount(skipped.getValue()));

        addTopList("Top JUnit Tests", topRecords(b, JUnitTest.class), "There are no tests");
    }
}
