package com.alvero.ui.inspection.probe.thread;

import app.hash.ObjectIntMap;

import com.alvero.ae.probe.backtrace.BackTraceInspection;
import com.alvero.ae.probe.backtrace.BackTraceTab;
import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.inspection.InspectionPanel2;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.EventColumn;
import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.StringColumn;
import com.alvero.ui.AnalysisProgress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Reports threads that share their name with at least one other thread. Each shared name becomes
 * one group row with its threads as members.
 */
public final class ThreadSleepInspection extends BackTraceInspection {

  private static final String THREAD_NAME_LABEL = "Thread Name";

  /**
   * One result per duplicated name. threadName feeds the Thread Name text column, while member
   * rows show null there.
   */
  static class ThreadNameGroup extends BackTraceInspection.ParentNode {

    final String threadName;

    public ThreadNameGroup(String threadName, ObjectNode[] entries) {
      super(entries);
      this.threadName = threadName;
    }
  }

  public ThreadSleepInspection(
      @NotNull ServiceComponent component, @NotNull Database database, @NotNull InspectionPanel2 inspectionPanel) {
    super(component, "Threads with non-unique names", "threads-with-non-unique-names", database, inspectionPanel);
  }

  @Override
  protected void configure(BackTraceTab tab) {
    tab.addColumns("Thread Name", "Name", "Thread");
    // The group row shows its name here. Member rows return null, so each name appears once per
    // group.
    tab.addTextColumn(THREAD_NAME_LABEL, node -> {
      return node instanceof ThreadNameGroup ? ((ThreadNameGroup) node).threadName : null;
    });
    tab.addColumns("Thread Class", "Class", "Thread");
    tab.addFrame("Thread Creation Stack", "Thread.Create");
  }

  @NotNull
  @Override
  protected String getDescription() {
    return "Find threads with non-unique names.\n\nPotential problems: difficult to maintain the application."
        + "\n\nRecommendation: ensure each thread gets unique name.";
  }

  @Override
  protected void collect(@NotNull ArrayList<ResultNode> results) {
    AnalysisProgress progress = AnalysisProgress.current();
    // Progress is 5 before counting and 50 after the first pass.
    progress.setPercent(5);
    EventTable threads = snapshot.getState().getEvents().findTable("Thread");
    // With no Thread table, or no string Name column, the method returns before adding anything to
    // results.
    if (threads == null) {
      return;
    }
    EventColumn nameColumn = threads.findColumn("Name");
    // instanceof is also false for a null column, so a missing Name column ends here too.
    if (!(nameColumn instanceof StringColumn)) {
      return;
    }
    StringColumn stringNameCol = (StringColumn) nameColumn;
    ObjectIntMap<String> nameCounts = new ObjectIntMap<>();
    // The first pass only counts names. The predicate always returns false, so the scratch list
    // stays unused. Unnamed threads are counted under "" and so form one shared group.
    addMatchingObjects(threads, new ArrayList<>(), obj -> {
      nameCounts.add(stringNameCol.getStringOrDefault(obj, ""), 1);
      return false;
    });
    progress.setPercent(50);

    // Collect threads with non-unique names
    HashMap<String, ArrayList<ObjectNode>> nonUniqueThreadNames = new HashMap<>();
    // A second pass is needed because a name's count is final only after every row has been seen.
    // Example: names A, B, A give A=2 and B=1, so only A's two threads are collected.
    addMatchingObjects(threads, new ArrayList<>(), obj -> {
      String name = stringNameCol.getStringOrDefault(obj, "");
      // The first pass counted every row, so a count above 1 means at least two threads share this
      // name.
      if (nameCounts.get(name) > 1) {
        nonUniqueThreadNames.computeIfAbsent(name, s -> new ArrayList<>())
            .add(new ObjectNode(threads, obj));
      }
      return false;
    });

    // Group order follows HashMap iteration and is unspecified.
    for (Map.Entry<String, ArrayList<ObjectNode>> pair : nonUniqueThreadNames.entrySet()) {
      ArrayList<ObjectNode> objList = pair.getValue();
      // Each group holds at least two nodes, in the order the second pass met them.
      results.add(new ThreadNameGroup(pair.getKey(), objList.toArray(new ObjectNode[0])));
    }
  }
}
