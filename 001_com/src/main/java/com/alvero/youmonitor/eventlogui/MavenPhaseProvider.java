/*
 * Supplies tree nodes grouped by Maven phase for one build. The top level is one MavenPhase per
 * distinct phase name, rebuilt from the build's events on each getItems call. A phase node expands
 * to copies of the executions it collected. Any other node expands through an EventNodeProvider
 * that accepts every event.
 */
package com.alvero.youmonitor.eventlogui;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.eventdata.BuildInfo;
import com.alvero.youmonitor.panels.ElementSource;
import com.alvero.youmonitor.panels.EventNodeProvider;
import com.alvero.youmonitor.panels.Node2;

import java.util.ArrayList;
import java.util.HashMap;

final class MavenPhaseProvider extends ElementSource<Node2> {

  @NotNull
  private final BuildInfo session;

  @NotNull
  private final EventNodeProvider childProvider;

  public MavenPhaseProvider(@NotNull BuildInfo session) {
    this.session = session;
    childProvider = new EventNodeProvider(session, EventFilter.ACCEPT_ALL);
  }

  @Override
  public Node2[] getItems() {
    return collectPhases().toArray(Node2.EMPTY_NODES);
  }

  @NotNull
  public ArrayList<MavenPhase> collectPhases() {
    ArrayList<MavenPhase> result = new ArrayList<>();
    HashMap<String, MavenPhase> phaseByName = new HashMap<>();
    for (Event event : session.getEvents()) {
      if (event instanceof MavenExecutionRecord) {
        // Records whose phase Strings.orDefault replaces with this text share one group, and its
        // label matches MavenExecutionRecord.NO_PHASE.
        String phaseName = Strings.orDefault(((MavenExecutionRecord) event).phase, "<No phase>");
        MavenPhase phase = phaseByName.get(phaseName);
        if (phase == null) {
          phase = new MavenPhase(phaseName);
          phaseByName.put(phaseName, phase);
          // The list keeps the order in which each phase name first appears, while the map only
          // finds an existing group.
          result.add(phase);
        }
        phase.addMojo((MavenExecutionRecord) event);
      }
    }
    return result;
  }

  @Override
  public Node2[] itemsFor(@NotNull Node2 parent) {
    if (parent instanceof MavenPhase) {
      Event[] leaves = ((MavenPhase) parent).getSamples().toArray(Event.NO_EVENTS);
      for (int i = 0; i < leaves.length; i++) {
        leaves[i] = leaves[i].copy();
      }
      return leaves;
    }
    // Any parent that is not a phase must be an Event, or the cast throws ClassCastException.
    return childProvider.getLinkedEvents((Event) parent);
  }

}
