package com.alvero.ui.inspection.probe.thread;

import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.ae.probe.backtrace.BackTraceTab;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.StringColumn;
import com.alvero.support.Strings;
import com.alvero.ui.AnalysisProgress;

import java.util.ArrayList;

/**
 * Reports threads whose name still has the default "Thread-N" or "pool-N-thread-M" form.
 */
public final class ThreadCreationInspection extends BackTraceInspection {

  public ThreadCreationInspection(
      @NotNull ServiceComponent component, @NotNull Database database, @NotNull InspectionPanel2 inspectionPanel) {
    super(component, "Anonymous threads", "anonymous-threads", database, inspectionPanel);
  }

  @Override
  protected void configure(BackTraceTab tab) {
    // configure and collect both use the "Thread" table and its "Name" column, so renaming either
    // means changing both places.
    tab.addColumns("Thread Name", "Name", "Thread");
    tab.addColumns("Thread Class", "Class", "Thread");
    tab.addFrame("Thread Creation Stack", "Thread.Create");
  }

  @NotNull
  @Override
  protected String getDescription() {
    return "Find threads created with default name \"Thread-<running number>\" or "
        + "\"pool-<running number>-thread-<running number>\"."
        + "\n\nPotential problems: difficult to maintain the application."
        + "\n\nRecommendation: explicitly specify thread name.";
  }

  @Override
  protected void collect(@NotNull ArrayList<ResultNode> results) {
    // Progress is set before the lookup, so it moves even when no Thread table exists.
    AnalysisProgress.current().setPercent(5);
    EventTable threads = snapshot.getState().getEvents().findTable("Thread");
    // A snapshot without a Thread table yields no results rather than an error.
    if (threads == null) {
      return;
    }
    EventColumn nameCol = threads.findColumn("Name");
    // If the Name column is absent or is not a string column, no threads are reported.
    if (nameCol instanceof StringColumn) {
      final StringColumn stringNameCol = (StringColumn) nameCol;
      // The lambda uses the string column checked once above, not a fresh lookup per row.
      addMatchingObjects(threads, results, obj -> {
        String name = stringNameCol.getString(obj);
        // Rows without a name are never reported.
        if (name == null) {
          return false;
        }
        // Example: "pool-2-thread-5" splits into four parts and "Thread-7" into two. Any extra
        // hyphen changes the part count, so the name is not matched.
        String[] parts = name.split("-");
        // split drops trailing empty strings, so "Thread-" yields one part and is not matched. The
        // comparison is case-sensitive, so "thread-7" is not matched.
        if (parts.length == 2 && "Thread".equals(parts[0]) && Strings.isNumber(parts[1])) {
          return true;
        }
        // The pool form needs lowercase "thread" in the third part, unlike the capitalized
        // "Thread" of the plain form.
        if (parts.length == 4 && "pool".equals(parts[0]) && Strings.isNumber(parts[1])
            && "thread".equals(parts[2]) && Strings.isNumber(parts[3])) {
          return true;
        }
        return false;
      });
    }
  }
}
