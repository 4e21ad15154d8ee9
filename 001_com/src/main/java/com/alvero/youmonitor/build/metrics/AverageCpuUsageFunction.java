/*
 * Averages a CPU telemetry value over all report entries of a build and returns it, boxed as a
 * Long, from evaluate.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.report.ReportEntry;
import com.alvero.youmonitor.trend.SetCollector;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class AverageCpuUsageFunction extends SetCollector
{
    @NotNull
    public Long readAverageCpu(@NotNull Build build) {
        Collection reportEntries = build.getReportEntries();
        int count = reportEntries.size();
        // A build with no report entries returns 0 instead of dividing by zero.
        if (count == 0) {
            return 0L;
        } else {
            // mean of the per-entry CPU values
            long total = 0L;

            for (Object element : reportEntries) {
                ReportEntry entry = (ReportEntry) element;
                total += entry.getTelemetry().getAverage("com.alvero.cpu");
            }

            // Long division truncates the result: entry averages 40, 41 and 42 sum to 123 and give
            // 41, while 40 and 41 sum to 81 and give 40.
            return total / count;
        }
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull Build build) {
        return this.readAverageCpu(build);
    }
}
