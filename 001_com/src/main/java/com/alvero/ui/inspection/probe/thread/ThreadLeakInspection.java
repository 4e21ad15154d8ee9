package com.alvero.ui.inspection.probe.thread;

import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.ae.probe.backtrace.BackTraceTab;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.RecordRef;
import com.alvero.snapshot.StringColumn;

import java.util.ArrayList;

/**
 * Reports threads that have a Create event but no Start event, leaving out well-known service
 * threads.
 */
public final class ThreadLeakInspection extends BackTraceInspection {

  public ThreadLeakInspection(
      @NotNull ServiceComponent component, @NotNull Database database, @NotNull InspectionPanel2 inspectionPanel) {
    super(component, "Threads created but not started", "thread-not-started", database, inspectionPanel);
  }

  @Override
  protected void configure(BackTraceTab tab) {
    tab.addColumns("Thread Name", "Name", "Thread");
    tab.addColumns("Thread Class", "Class", "Thread");
    tab.addFrame("Thread Creation Stack", "Thread.Create");
  }

  @NotNull
  @Override
  protected String getDescription() {
    return "Find threads which have been created but have not been started."
        + "\n\nPotential problems: design flaw; resource waste."
        + "\n\nRecommendation: do not call thread constructor until it is decided that the thread"
        + " will certainly be started."
        + "\n\nNote: a false alarm is possible for (a) threads started in native code"
        + " and (b) threads added as shutdown hooks.";
  }

  @Override
  protected void collect(@NotNull ArrayList<ResultNode> results) {
    // Collects Thread objects that have a Create event but no Start event. The loop below then
    // drops the known service threads by name.
    addObjectsBetween("Thread", "Create", "Start", results);

    // Remove threads with known service names
    for (int i = 0, n = results.size(); i < n; i++) {
      RecordRef object = results.get(i).requireObject();
      StringColumn nameColumn = object.table.getFirstExceptionColumn();
      // Entries whose table has no such column are always kept.
      if (nameColumn != null) {
        // A thread with no name reads as the empty default, which equals none of the names below,
        // so that thread is kept.
        String name = nameColumn.getStringOrDefault(object.index, "");
        if (name.equals("Signal Dispatcher")
            || name.equals("Attach Listener")
            || name.equals("Service Thread")
            || name.equals("DestroyJavaVM")
            || name.equals("Finalizer thread")
            || name.equals("Monitor Ctrl-Break")
            || name.equals("YJP-Process-Exit-Listener")
            || name.startsWith("C1 CompilerThread")
            || name.startsWith("C2 CompilerThread")) {
          // Removing an entry shifts the later ones left, so i steps back to check the same slot
          // again and n shrinks to the new size. Example: with 5 entries, removing index 2 leaves
          // 4, and index 2 is checked next.
          results.remove(i);
          i--;
          n--;
        }
      }
    }
  }
}
