/*
 * Gathers an event and every ancestor reached through parent links into the caller's set; a node
 * that is not an Event adds nothing.
 */
package com.alvero.youmonitor.panels;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;

import java.util.HashSet;

public class TrendChainCollector {
    // Adds the event and all of its parents
    public static void collectTrendChain(@NotNull HashSet<Object> out, @NotNull Node2 node) {
      if (!(node instanceof Event)) return;

      Event event = (Event)node;

      while (event != null) {
        out.add(event);
        event = event.parent;
      }
    }
  }
