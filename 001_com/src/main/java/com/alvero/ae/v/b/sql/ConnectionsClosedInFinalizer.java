/*
 * Defines a back-trace inspection that reports database connections closed in their finalize()
 * method, reading only the "SQL" event table of the snapshot. The constructor registers the title
 * and identifier, configure lays out the result tab, and collect fills the result list through the
 * inherited addFinalizers helper.
 */
package com.alvero.ae.v.b.sql;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.snapshot.Database;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.ae.probe.backtrace.BackTraceTab;

import java.util.ArrayList;

public final class ConnectionsClosedInFinalizer extends BackTraceInspection {

  public ConnectionsClosedInFinalizer(@NotNull ServiceComponent serviceComponent, @NotNull Database db,
    @NotNull InspectionPanel2 panel)
  {
    super(serviceComponent, "Connections closed in finalizer", "connections-closed-in-finalizer", db, panel);
  }

  @Override
  @NotNull
  protected String getDescription() {
    String s = "\n\n";
    return
      "Find database connections which have been closed in their finalize() method." +
      s +
      "Possible problems: incorrect code; resource leak." +
      s +
      "Recommendation: analyze the code which handles connections and ensure that connection's close() is explicitly called in finally block, or use the try-with-resources statement."
    ;
  }

  @Override
  protected void configure(BackTraceTab tab) {
    // Arguments are a column title, a source column name, then one or more event table names; both
    // columns here read from the "SQL" table.
    tab.addColumns("Connection URL", "Database", "SQL");
    tab.addColumns("Connection Class", "Class", "SQL");
    tab.addOpenEntries("Connection Open Stack", "SQL");
  }

  @Override
  protected void collect(@NotNull ArrayList<ResultNode> results) {
    // Only the "SQL" table is passed, so results come from connection events alone.
    addFinalizers("SQL", results);
  }

}
