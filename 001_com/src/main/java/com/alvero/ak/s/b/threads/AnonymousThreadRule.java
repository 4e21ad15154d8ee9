/*
 * Reports threads whose recorded name has the default shape, Thread-N or pool-N-thread-N, by
 * scanning the "Thread" table's Name column with a predicate passed to collectMatches; configure
 * adds name, class and creation-stack columns for the rows that match.
 */
package com.alvero.ak.s.b.threads;

import com.alvero.ui.ProgressModel;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.analysis.inspections.backtrace.BackTraceRule;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.support.StringUtils;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.EventColumn;
import com.alvero.graph.EventTable;
import com.alvero.graph.StringColumn;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class AnonymousThreadRule extends BackTraceRule {
    public AnonymousThreadRule(@NotNull AppComponent2 appComponent, @NotNull Database database, @NotNull InspectionPanel2 inspectionPanel) {
        super(appComponent, "Anonymous threads", "anonymous-threads", database, inspectionPanel);
    }

    @Override
    protected void configure(BackTraceView view) {
        view.addColumns("Thread Name", "Name", "Thread");
        view.addColumns("Thread Class", "Class", "Thread");
        view.addFrame("Thread Creation Stack", "Thread.Create");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find threads created with default name \"Thread-<running number>\" or \"pool-<running number>-thread-<running number>\".\n" +
                "\n" +
                "Potential problems: difficult to maintain the application." + "\n" +
                "\n" +
                "Recommendation: explicitly specify thread name.";
    }

    @Override
    protected void analyze(@NotNull ArrayList<Finding> findings) {
        // Progress is bumped before the lookup, so a run moves the bar even when there is nothing
        // to scan; when the table is absent the method returns with no findings.
        ProgressModel.getCurrent().updateProgress(5);

        EventTable t = probeRegistry.getState().getTables().getTable("Thread");
        if (t == null) return;

        EventColumn c = t.getColumn("Name");
        // If the Name column is missing or not textual, nothing is reported.
        if (c instanceof StringColumn) {
            collectMatches(t, findings, nest -> {
                String name = ((StringColumn) c).getString(nest);
                if (name == null) return false;

                // Splitting on "-" does the pattern check: "pool-3-thread-7" gives four parts and
                // matches, "Thread-12" gives two, while a custom name such as "io-worker" fails
                // both shapes; split drops trailing empty parts, so "Thread-" yields one part and
                // is skipped.
                String[] parts = name.split("-");
                if (parts.length == 2 && "Thread".equals(parts[0]) && StringUtils.isNumeric(parts[1])) {
                    return true;
                }
                if (parts.length == 4 && "pool".equals(parts[0]) && StringUtils.isNumeric(parts[1]) &&
                        "thread".equals(parts[2]) && StringUtils.isNumeric(parts[3])) {
                    return true;
                }
                return false;
            });
        }
    }
}
