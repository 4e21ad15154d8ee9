/*
 * Defines a back-trace inspection that reports plain and prepared statements opened without any
 * query being run on them. collect passes each statement table to the inherited
 * addReferencedFromOpen helper. configure lays out the class, connection URL and prepared SQL
 * columns, plus the stack captured at creation for both tables.
 */
package com.alvero.ae.v.b.sql;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.ae.probe.backtrace.BackTraceTab;

import java.util.ArrayList;

public final class StatementsNotUsed extends BackTraceInspection {

  public StatementsNotUsed(@NotNull ServiceComponent serviceComponent, @NotNull Database db,
    @NotNull InspectionPanel2 panel)
  {
    super(serviceComponent, "Statements opened but not used", "statement-not-used", db, panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    String s = "\n\n";
    return
      "Find statements which have been opened but no query operations have been performed." +
      s +
      "Possible problems: incorrect code." +
      s +
      "Recommendation: examine how the statements are created and accessed."
    ;
  }

  @Override
  protected void configure(BackTraceTab tab) {
    tab.addColumns("Statement Class", "Class", "SQL.Prepared Statement", "SQL.Statement");
    tab.addColumns("Connection URL", "Database", "SQL");
    tab.addColumns("Prepared Statement SQL", "SQL", "SQL.Prepared Statement");
    // The creation stack is taken from either statement table, matching the two tables passed in
    // collect.
    tab.addOpenEntries("Statement Create Stack", "SQL.Statement", "SQL.Prepared Statement");
  }

  @Override
  protected void collect(@NotNull ArrayList<ResultNode> results) {
    // One helper call per table, handling plain statements and prepared statements separately.
    addReferencedFromOpen("SQL.Statement", results);
    addReferencedFromOpen("SQL.Prepared Statement", results);
  }

}
