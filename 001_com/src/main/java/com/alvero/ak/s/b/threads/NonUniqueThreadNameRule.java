/*
 * Groups threads that share a name: analyze reads the "Thread" table's Name column in two passes,
 * first counting each name, then collecting row references for names counted more than once, and
 * emits one ThreadNameGroup finding per shared name. The text column defined in configure reads
 * the group's name back from those findings, so it is filled only for ThreadNameGroup rows.
 */
package com.alvero.ak.s.b.threads;

import com.alvero.ui.ProgressModel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.analysis.inspections.backtrace.BackTraceRule;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.EventColumn;
import com.alvero.graph.EventTable;
import com.alvero.graph.StringColumn;
import app.hash.ObjectIndexMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public final class NonUniqueThreadNameRule extends BackTraceRule {
    private static final String threadNameLabel = "Thread Name";

    public NonUniqueThreadNameRule(@NotNull AppComponent2 appComponent, @NotNull Database database, @NotNull InspectionPanel2 inspectionPanel) {
        super(appComponent, "Threads with non-unique names", "threads-with-non-unique-names", database, inspectionPanel);
    }

    @Override
    protected void configure(BackTraceView view) {
        view.addColumns("Thread Name", "Name", "Thread");
        
        view.addTextColumn(threadNameLabel, r -> {
            if (r instanceof ThreadNameGroup) return ((ThreadNameGroup) r).threadName;
            return null;
        });
        view.addColumns("Thread Class", "Class", "Thread");
        view.addFrame("Thread Creation Stack", "Thread.Create");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find threads with non-unique names.\n" +
                "\n" +
                "Potential problems: difficult to maintain the application." + "\n" +
                "\n" +
                "Recommendation: ensure each thread gets unique name.";
    }

    @Override
    protected void analyze(@NotNull ArrayList<Finding> findings) {
        ProgressModel progress = ProgressModel.getCurrent();
        progress.updateProgress(5);

        EventTable t = probeRegistry.getState().getTables().getTable("Thread");
        if (t == null) return;

        EventColumn c = t.getColumn("Name");
        if (!(c instanceof StringColumn)) return;
        StringColumn nameCol = (StringColumn) c;

        // first pass: count occurrences of each thread name
        ObjectIndexMap freq = new ObjectIndexMap();
        // collectMatches is used only to visit rows here: the predicate always returns false and
        // the list it receives is thrown away. A missing name counts as the empty string, so all
        // unnamed threads fall into one bucket.
        collectMatches(t, new ArrayList<>(), rowNo -> {
            String name = nameCol.getStringOrDefault(rowNo, "");
            freq.increment(name, 1);
            return false;
        });

        progress.updateProgress(50);

        // second pass: group rows whose name occurs more than once
        HashMap<String, ArrayList<RowRef>> n2r = new HashMap<>();
        collectMatches(t, new ArrayList<>(), rowNo -> {
            String name = nameCol.getStringOrDefault(rowNo, "");
            // Every name was counted in the first pass, so the lookup sees its full count; with
            // names A, B, A the counts are A=2 and B=1, and only the two A rows are kept.
            if (freq.get(name) > 1) {
                n2r.computeIfAbsent(name, k -> new ArrayList<>()).add(new RowRef(t, rowNo));
            }
            return false;
        });
        // Findings come out in HashMap iteration order, not in table row order.
        for (Map.Entry<String, ArrayList<RowRef>> entry : n2r.entrySet()) {
            RowRef[] refs = entry.getValue().toArray(new RowRef[0]);
            findings.add(new ThreadNameGroup(entry.getKey(), refs));
        }
    }

    /**
     * Carries the shared name next to its rows so the view's text column can show it.
     */
    static class ThreadNameGroup extends RowGroup {
        final String threadName;
        public ThreadNameGroup(String threadName, RowRef[] refs) {
            super(refs);
            this.threadName = threadName;
        }
    }
}
