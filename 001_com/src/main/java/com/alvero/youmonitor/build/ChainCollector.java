/*
 * Adds a measurable record and each ancestor reached through parent to the given set, stopping at
 * the first null parent.
 */
package com.alvero.youmonitor.build;

import com.alvero.youmonitor.MeasurableRecord;

import java.util.HashSet;

import org.jetbrains.annotations.NotNull;

public class ChainCollector {
   public static void collectChain(@NotNull HashSet<Object> accumulator,
                                   @NotNull EventBase item) {
      // Any other event adds nothing to the set.
      if (!(item instanceof MeasurableRecord)) {
         return;
      }
      // add the record and all of its parents
      MeasurableRecord current = (MeasurableRecord)item;
      do {
         accumulator.add(current);

         current = current.parent;
      } while (current != null);
   }
}
