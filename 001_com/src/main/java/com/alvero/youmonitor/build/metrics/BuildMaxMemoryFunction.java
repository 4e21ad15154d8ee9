/*
 * Finds the highest memory telemetry maximum among a build's report entries and returns it as a
 * Long from evaluate.
 */
package com.alvero.youmonitor.build.metrics;

import com.alvero.youmonitor.model.Build;
import com.alvero.youmonitor.report.ReportEntry;
import com.alvero.youmonitor.trend.SetCollector;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

public class BuildMaxMemoryFunction extends SetCollector
{
    @NotNull
    public Long readMaxMemory(@NotNull Build build) {
        Collection reportEntries = build.getReportEntries();
        // A build with no report entries reports 0.
        if (reportEntries.size() == 0) {
            return 0L;
        } else {
            // Starting from 0 keeps the result at or above zero, even if every entry reports a
            // negative maximum.
            long maxMemoryUsage = 0L;

            for (Object element : reportEntries) {
                ReportEntry entry = (ReportEntry) element;
                // Keeps the running peak: entry maxima 300, 512 and 480 give 512.
                maxMemoryUsage = Math.max(maxMemoryUsage, entry.getTelemetry().getMax("com.alvero.memory"));
            }

            return maxMemoryUsage;
        }
    }

    @Override
    @NotNull
    public Object evaluate(@NotNull Build build) {
        return this.readMaxMemory(build);
    }
}
