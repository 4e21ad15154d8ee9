/*
 * Supplies rows for the task-list view. Top-level rows are one group per distinct Ant task name,
 * and a group's children are copies of its recorded tasks. Deeper rows come from an event
 * hierarchy over all events. Groups are rebuilt from the build's events on every getItems call.
 */
package com.alvero.youmonitor.ant;

import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.MeasurableRecord;
import com.alvero.youmonitor.build.EventBase;
import com.alvero.youmonitor.build.EventHierarchy;
import com.alvero.youmonitor.build.ItemSet;
import com.alvero.youmonitor.index.Build;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

final class TaskGroupProvider extends ItemSet<EventBase> {
  @NotNull private final Build model;
  @NotNull private final EventHierarchy eventProvider;

  public TaskGroupProvider(@NotNull Build data) {
    model = data;
    eventProvider = new EventHierarchy(data, EventFilter.ACCEPT_ALL);
  }

  @Override
  public EventBase[] getItems() {
    return getGroups().toArray(EventBase.EMPTY_EVENTS);
  }

  @NotNull
  public ArrayList<AntTaskGroup> getGroups() {
    ArrayList<AntTaskGroup> aArrayList = new ArrayList<>();
    // The map finds a group by name, and the list keeps first-seen order; tasks javac, copy, javac
    // give groups javac with two calls and copy with one.
    HashMap<String, AntTaskGroup> groups = new HashMap<>();

    for (MeasurableRecord aEvent : model.getEvents()) {
      if (aEvent instanceof AntTaskRecord) {
        AntTaskRecord task = (AntTaskRecord)aEvent;
        String key = task.name;

        AntTaskGroup ag = groups.get(key);
        if (ag == null) {
          ag = new AntTaskGroup(key);
          groups.put(key, ag);
          aArrayList.add(ag);
        }
        ag.addTask(task);
      }
    }
    return aArrayList;
  }

  @Override
  public EventBase[] findRelated(@NotNull EventBase event) {
    if (event instanceof AntTaskGroup) {
      MeasurableRecord[] records = ((AntTaskGroup) event).getRecords().toArray(MeasurableRecord.EMPTY_ARRAY);
      for (int i = 0; i < records.length; i++) {
        records[i] = records[i].copy();
      }
      return records;
    } else {
      // Non-group rows are cast to MeasurableRecord and expanded with their children from the
      // unfiltered hierarchy.
      return eventProvider.childrenOf((MeasurableRecord) event);
    }
  }
}
