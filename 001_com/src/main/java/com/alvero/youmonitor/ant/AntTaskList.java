/*
 * Supplies the nodes for the group-by-task view. Roots are one AntTaskGroup per distinct task
 * name, built by scanning every build event for AntTask instances. A group's children are copies
 * of the events it has collected. Any other node gets its linked events from an event provider
 * that accepts all events.
 */
package com.alvero.youmonitor.ant;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.panels.ElementSource;
import com.alvero.youmonitor.panels.EventNodeProvider;
import com.alvero.youmonitor.panels.Node2;

import java.util.ArrayList;
import java.util.HashMap;

final class AntTaskList extends ElementSource<Node2> {

  @NotNull
  private final BuildInfo snapshot;

  @NotNull
  private final EventNodeProvider eventList;

  public AntTaskList(@NotNull BuildInfo snapshot) {
    this.snapshot = snapshot;
    this.eventList = new EventNodeProvider(snapshot, EventFilter.ACCEPT_ALL);
  }

  @Override
  public Node2[] getItems() {
    // Groups are rebuilt from the snapshot on every call; nothing is cached between calls.
    return buildGroups().toArray(Node2.EMPTY_NODES);
  }

  @NotNull
  public ArrayList<AntTaskGroup> buildGroups() {
    // The list keeps groups in the order their task names first appear, and the map finds an
    // existing group by name, so two "copy" tasks share one group.
    ArrayList<AntTaskGroup> groups = new ArrayList<>();
    HashMap<String, AntTaskGroup> map = new HashMap<>();
    for (Event event : snapshot.getEvents()) {
      if (event instanceof AntTask) {
        AntTask task = (AntTask) event;
        String taskName = task.taskName;
        AntTaskGroup group = map.get(taskName);
        if (group == null) {
          group = new AntTaskGroup(taskName);
          map.put(taskName, group);
          groups.add(group);
        }
        group.addEvent(task);
      }
    }
    return groups;
  }

  @Override
  public Node2[] itemsFor(@NotNull Node2 n) {
    if (n instanceof AntTaskGroup) {
      // Each child node is a fresh copy of the stored event rather than the instance held by the
      // group.
      Event[] events = ((AntTaskGroup) n).getItems().toArray(Event.NO_EVENTS);
      for (int i = 0; i < events.length; i++) {
        events[i] = events[i].copy();
      }
      return events;
    }
    else {
      // Non-group nodes are expected to be Events; any other Node2 type fails this cast.
      return eventList.getLinkedEvents((Event) n);
    }
  }
}
