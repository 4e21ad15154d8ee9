/*
 * Defines a back-trace inspection that reports plain and prepared statements that have not been
 * closed. It reads the "SQL.Statement" and "SQL.Prepared Statement" event tables. collect hands
 * each table separately to the inherited addOpenCloseRange helper. configure sets up columns that
 * draw on both statement tables plus the "SQL" table, and a creation-stack entry for both.
 */
package com.alvero.ae.v.b.sql;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.ae.probe.backtrace.BackTraceTab;

import java.util.ArrayList;

public final class NotClosedStatements extends BackTraceInspection {

  public NotClosedStatements(@NotNull ServiceComponent serviceComponent, @NotNull Database db,
    @NotNull InspectionPanel2 panel)
  {
    super(serviceComponent, "Not closed statements", "statements-not-closed", db, panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    String s = "\n\n";
    return
      "Find database statements which have not been closed so far." +
      s +
      "Possible problems: incorrect code; resource leak." +
      s +
      "Recommendation: analyze the code which handles statements and ensure that statement's close() is explicitly called in finally block, or use the try-with-resources statement."
    ;
  }

  @Override
  protected void configure(BackTraceTab tab) {
    // Lists both statement tables, so this column applies to rows from either collect call.
    tab.addColumns("Statement Class", "Class", "SQL.Prepared Statement", "SQL.Statement");
    tab.addColumns("Connection URL", "Database", "SQL");
    // Only the prepared-statement table is listed here, so plain statement rows get no value from
    // this column.
    tab.addColumns("Prepared Statement SQL", "SQL", "SQL.Prepared Statement");
    tab.addOpenEntries("Statement Create Stack", "SQL.Statement", "SQL.Prepared Statement");
  }

  @Override
  protected void collect(@NotNull ArrayList<ResultNode> results) {
    // One call per table, so each statement kind is handled by the same helper independently.
    addOpenCloseRange("SQL.Statement", results);
    addOpenCloseRange("SQL.Prepared Statement", results);
  }

}
