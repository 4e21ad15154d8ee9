/*
 * Visits an event forest depth-first in pre-order using an explicit stack, starting from events
 * without a parent. The subclass's visit result decides whether to descend into the children, skip
 * them, or stop the whole walk.
 */
package com.alvero.youmonitor.eventdata;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public abstract class EventTreeWalker {
  /**
   * Walks over the {@link Event} tree.
   */
  public void walk(@NotNull BuildInfo session) {
    walkEvents(session.getEvents());
  }

  public void walkEvents(@NotNull List<? extends Event> eventList) {
    // Walk over all events
    ArrayDeque<Event> todo = new ArrayDeque<>(100);
    for (Event e : eventList) {
      if (e.parent == null) {
        // Roots are pushed in list order, so they are popped, and visited, last root first.
        todo.push(e);
      }
    }
    while (!(todo.isEmpty())) {
      Event next = todo.pop();

      WalkAction action = visit(next);
      if (action == WalkAction.BREAK) {
        return;
      }

      if (action == WalkAction.NEXT_SIBLING) {
        continue;
      }

      if (action != WalkAction.CONTINUE) {
        throw new RuntimeException("Unknown result=" + action);
      }

      // Visit children
      ArrayList<? extends Event> children = next.getChildren2();
      // Pushing from the last child down puts the first child on top of the stack.
      for (int i = children.size() - 1; i >= 0; i--) {
        // Visit children left-to-right
        todo.push(children.get(i));
      }
    }
  }

  @NotNull
  protected abstract WalkAction visit(@NotNull Event e);

  public enum WalkAction {
    BREAK,
    CONTINUE,
    NEXT_SIBLING,
  }
}
