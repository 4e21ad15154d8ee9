/*
 * Defines an inspection that reports statements, plain or prepared, that have not been closed so
 * far. populate sets up the columns and the stack column, getDescription gives the text shown with
 * the findings, and collectProblems runs the inherited collectOpenClose once per statement table.
 * Both runs add to the same result list, so one report covers both kinds.
 */
package com.alvero.ak.s.b.sqlinspections;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.probe.backtrace.SnapshotInspection;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class StatementsNotClosed extends SnapshotInspection {
    public StatementsNotClosed(@NotNull AppComponent2 appComponent, @NotNull Database snapshot, @NotNull InspectionPanel2 panel) {
        super(appComponent, "Not closed statements", "statements-not-closed", snapshot, panel);
    }

    @Override
    protected void populate(BackTraceView treeView) {
        // The column set is the same as in the finalizer inspection for statements: Class from
        // both statement tables, SQL text only from prepared statements.
        treeView.addColumns("Statement Class", "Class", "SQL.Prepared Statement", "SQL.Statement");
        treeView.addColumns("Connection URL", "Database", "SQL");
        treeView.addColumns("Prepared Statement SQL", "SQL", "SQL.Prepared Statement");

        // The stack column for the statement's creation draws on both statement tables.
        treeView.addOpenFrames("Statement Create Stack", "SQL.Statement", "SQL.Prepared Statement");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find database statements which have not been closed so far.\n" +
                "\n" +
                "Possible problems: incorrect code; resource leak.\n" +
                "\n" +
                "Recommendation: analyze the code which handles statements and ensure that " +
                "statement's close() is explicitly called in finally block, " +
                "or use the try-with-resources statement."
                ;
    }

    @Override
    protected void collectProblems(@NotNull ArrayList<ResultItem> result) {
        // Each table is checked by its own call; the shared result list collects the findings from
        // both.
        collectOpenClose("SQL.Statement", result);
        collectOpenClose("SQL.Prepared Statement", result);
    }
}
