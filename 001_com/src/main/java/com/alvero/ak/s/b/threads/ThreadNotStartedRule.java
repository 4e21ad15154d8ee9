/*
 * Reports threads that were created but never started: the inherited collectStackPairs matches
 * Create and Start events of the "Thread" table into findings, and analyze then prunes those whose
 * creating record carries one of a fixed set of JVM or profiler thread names. configure shows
 * name, class and creation stack for each remaining finding.
 */
package com.alvero.ak.s.b.threads;

import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.analysis.inspections.backtrace.BackTraceRule;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.RecordRef;
import com.alvero.graph.StringColumn;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class ThreadNotStartedRule extends BackTraceRule {
    public ThreadNotStartedRule(@NotNull AppComponent2 appComponent, @NotNull Database database, @NotNull InspectionPanel2 inspectionPanel) {
        super(appComponent, "Threads created but not started", "thread-not-started", database, inspectionPanel);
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
        return "Find threads which have been created but have not been started.\n" +
                "\n" +
                "Potential problems: design flaw; resource waste.\n" +
                "\n" +
                "Recommendation: do not call thread constructor until it is decided that the thread will certainly be started.\n" +
                "\n" +
                "Note: a false alarm is possible for (a) threads started in native code and (b) threads added as shutdown hooks.";
    }

    @Override
    protected void analyze(@NotNull ArrayList<Finding> findings) {
        collectStackPairs("Thread", "Create", "Start", findings);

        // drop threads created by the JVM or the profiler itself
        for (int i = 0, n = findings.size(); i < n; i++) {
            Finding finding = findings.get(i);

            RecordRef threadCreate = finding.getRecord();
            // A record whose table has no string column is kept, and a missing name becomes the
            // empty string, which matches none of the listed names.
            StringColumn nameColumn = threadCreate.table.getStringColumn();
            if (nameColumn != null) {
                String name = nameColumn.getStringOrDefault(threadCreate.index, "");
                // Compiler threads are matched by prefix so that any numbered instance is dropped;
                // all other names must match exactly.
                if (name.equals("Signal Dispatcher") || name.equals("Attach Listener") ||
                        name.equals("Service Thread") || name.equals("DestroyJavaVM") ||
                        name.equals("Finalizer thread") || name.equals("Monitor Ctrl-Break") ||
                        name.equals("YJP-Process-Exit-Listener") ||
                        name.startsWith("C1 CompilerThread") || name.startsWith("C2 CompilerThread")) {
                    findings.remove(i);
                    i--;
                    n--;
                }
            }
        }
    }
}
