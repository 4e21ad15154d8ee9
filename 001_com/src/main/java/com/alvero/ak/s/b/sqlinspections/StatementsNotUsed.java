/*
 * Defines an inspection that reports statements that were opened but never used for a query
 * operation, for both plain and prepared statements. populate sets up the columns and the stack
 * column, getDescription gives the text shown with the findings, and collectProblems hands each
 * statement table to the inherited collectByClass, with one result list shared by both calls.
 */
package com.alvero.ak.s.b.sqlinspections;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.ak.inspections.InspectionPanel2;
import com.alvero.ak.probe.backtrace.BackTraceView;
import com.alvero.ak.probe.backtrace.SnapshotInspection;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public final class StatementsNotUsed extends SnapshotInspection {
    public StatementsNotUsed(@NotNull AppComponent2 appComponent, @NotNull Database snapshot, @NotNull InspectionPanel2 panel) {
        super(appComponent, "Statements opened but not used", "statement-not-used", snapshot, panel);
    }

    @Override
    protected void populate(BackTraceView treeView) {
        // Class comes from both statement tables; the Prepared Statement SQL column below applies
        // only to prepared statements.
        treeView.addColumns("Statement Class", "Class", "SQL.Prepared Statement", "SQL.Statement");
        treeView.addColumns("Connection URL", "Database", "SQL");
        treeView.addColumns("Prepared Statement SQL", "SQL", "SQL.Prepared Statement");

        treeView.addOpenFrames("Statement Create Stack", "SQL.Statement", "SQL.Prepared Statement");
    }

    @Override
    @NotNull
    protected String getDescription() {
        return "Find statements which have been opened but no query operations have been performed.\n" +
                "\n" +
                "Possible problems: incorrect code.\n" +
                "\n" +
                "Recommendation: examine how the statements are created and accessed."
                ;
    }

    @Override
    protected void collectProblems(@NotNull ArrayList<ResultItem> result) {
        // The two tables are passed one after the other, so the findings from both land in the
        // same result list.
        collectByClass("SQL.Statement", result);
        collectByClass("SQL.Prepared Statement", result);
    }
}
