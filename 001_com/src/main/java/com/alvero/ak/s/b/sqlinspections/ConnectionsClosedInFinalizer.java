/*
 * Defines an inspection over a profiling snapshot that reports database connections closed in
 * their finalizer. populate sets up the result tree's columns and stack column, getDescription
 * gives the text shown with the findings, and collectProblems fills the result list. The inherited
 * collectFinalizers does the search, given only the name of the SQL table.
 */
package com.alvero.ak.s.b.sqlinspections;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.probe.backtrace.SnapshotInspection;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class ConnectionsClosedInFinalizer extends SnapshotInspection {
    public ConnectionsClosedInFinalizer(@NotNull AppComponent2 appComponent, @NotNull Database snapshot, @NotNull InspectionPanel2 panel) {
        super(appComponent, "Connections closed in finalizer", "connections-closed-in-finalizer", snapshot, panel);
    }

    @Override
    protected void populate(BackTraceView treeView) {
        // Both the Connection URL and the Connection Class columns read from the same SQL table,
        // using its Database and Class fields.
        treeView.addColumns("Connection URL", "Database", "SQL");
        treeView.addColumns("Connection Class", "Class", "SQL");

        treeView.addOpenFrames("Connection Open Stack", "SQL");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find database connections which have been closed in their finalize() method.\n" +
                "\n" +
                "Possible problems: incorrect code; resource leak.\n" +
                "\n" +
                "Recommendation: analyze the code which handles connections and ensure that " +
                "connection's close() is explicitly called in finally" +
                " block, or use the try-with-resources statement."
                ;
    }

    @Override
    protected void collectProblems(@NotNull ArrayList<ResultItem> result) {
        // The table name is the only input here; all matching and result building is left to the
        // inherited helper.
        collectFinalizers("SQL", result);
    }
}
