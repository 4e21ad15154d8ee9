/*
 * Defines a back-trace inspection that reports plain and prepared statements closed in their
 * finalize() method. collect passes the "SQL.Statement" and "SQL.Prepared Statement" tables one at
 * a time to the inherited addFinalizers helper. configure gives the result tab the same columns
 * and creation-stack entry as the other statement inspections.
 */
package com.alvero.ae.v.b.sql;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.ae.probe.backtrace.BackTraceTab;

import java.util.ArrayList;

public final class StatementsClosedInFinalizer extends BackTraceInspection {

  public StatementsClosedInFinalizer(@NotNull ServiceComponent serviceComponent, @NotNull Database db,
    @NotNull InspectionPanel2 panel)
  {
    super(serviceComponent, "Statements closed in finalizer", "statements-closed-in-finalizer", db, panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    String s = "\n\n";
    return
      "Find database statements which have been closed in their finalize() method." +
      s +
      "Possible problems: incorrect code; resource leak." +
      s +
      "Recommendation: analyze the code which handles statements and ensure that statement's close() is explicitly called in finally block, or use the try-with-resources statement."
    ;
  }

  @Override
  protected void configure(BackTraceTab tab) {
    // The class column reads from both statement tables, so it covers rows from either collect
    // call.
    tab.addColumns("Statement Class", "Class", "SQL.Prepared Statement", "SQL.Statement");
    tab.addColumns("Connection URL", "Database", "SQL");
    // Only the prepared-statement table supplies SQL text for this column.
    tab.addColumns("Prepared Statement SQL", "SQL", "SQL.Prepared Statement");
    tab.addOpenEntries("Statement Create Stack", "SQL.Statement", "SQL.Prepared Statement");
  }

  @Override
  protected void collect(@NotNull ArrayList<ResultNode> results) {
    // Plain statements and prepared statements are passed separately, one helper call per event
    // table.
    addFinalizers("SQL.Statement", results);
    addFinalizers("SQL.Prepared Statement", results);
  }

}
