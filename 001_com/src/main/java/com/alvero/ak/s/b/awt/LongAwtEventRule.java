/*
 * Defines an inspection over the "Long AWT Event" table that reports long event-queue events,
 * showing each event's event class and runnable class beside its back trace, with a fixed
 * user-facing description.
 */
package com.alvero.ak.s.b.awt;

import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.analysis.inspections.backtrace.BackTraceRule;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class LongAwtEventRule extends BackTraceRule {

    public LongAwtEventRule(@NotNull AppComponent2 appComponent, @NotNull Database database, @NotNull InspectionPanel2 inspectionPanel) {
        super(appComponent, "Long AWT/Swing events causing UI irresponsiveness", "long-awt-events", database, inspectionPanel);
    }

    @Override
    protected void configure(BackTraceView view) {
        // Both columns read from the "Long AWT Event" table, the same table analyze scans, so each
        // finding row can fill them.
        view.addColumns("Event Class", "Event Class", "Long AWT Event");
        view.addColumns("Runnable Class", "Runnable Class", "Long AWT Event");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "If a long operation is performed directly in the event queue thread, UI may become irresponsive: do not redraw, do not accept user input etc.\n" +
                "\n" +
                "Good practice is to perform long operations in a separate thread, and use the event queue to present prepared results only.\n" +
                "\n" +
                "Recommendation: select problematic AWT event in probes table and apply \"Estimate CPU Usage\".";
    }

    @Override
    protected void analyze(@NotNull ArrayList<Finding> findings) {
        // The table is fetched from the current registry state on each run; the limit 300 is
        // handed to the inherited collectLongEvents, which decides what counts as long.
        collectLongEvents(probeRegistry.getState().getTables().getTable("Long AWT Event"), findings, 300);
    }
}
