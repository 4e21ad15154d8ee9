/*
 * Defines an inspection that reports statements closed in their finalizer, covering both plain and
 * prepared statements. populate sets up the result columns and the stack column, getDescription
 * gives the text shown with the findings, and collectProblems runs the inherited collectFinalizers
 * once per statement table. Both runs fill the same result list, so one report covers both kinds
 * of statement.
 */
package com.alvero.ak.s.b.sqlinspections;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.probe.backtrace.SnapshotInspection;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class StatementsClosedInFinalizer extends SnapshotInspection {
    public StatementsClosedInFinalizer(@NotNull AppComponent2 appComponent, @NotNull Database snapshot, @NotNull InspectionPanel2 panel) {
        super(appComponent, "Statements closed in finalizer", "statements-closed-in-finalizer", snapshot, panel);
    }

    @Override
    protected void populate(BackTraceView treeView) {
        // Class is read from both statement tables, while the Prepared Statement SQL column below
        // names only the prepared-statement table, since plain statements are not listed with one.
        treeView.addColumns("Statement Class", "Class", "SQL.Prepared Statement", "SQL.Statement");
        treeView.addColumns("Connection URL", "Database", "SQL");
        treeView.addColumns("Prepared Statement SQL", "SQL", "SQL.Prepared Statement");

        // The stack column for the statement's creation also draws on both statement tables.
        treeView.addOpenFrames("Statement Create Stack", "SQL.Statement", "SQL.Prepared Statement");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find database statements which have been closed in their finalize() method.\n" +
                "\n" +
                "Possible problems: incorrect code; resource leak.\n" +
                "\n" +
                "Recommendation: analyze the code which handles statements and ensure that " +
                "statement's close() is explicitly called in finally" +
                " block, or use the try-with-resources statement."
                ;
    }

    @Override
    protected void collectProblems(@NotNull ArrayList<ResultItem> result) {
        // Both calls receive the same result list, so findings for plain statements and prepared
        // statements end up side by side.
        collectFinalizers("SQL.Statement", result);
        collectFinalizers("SQL.Prepared Statement", result);
    }
}
