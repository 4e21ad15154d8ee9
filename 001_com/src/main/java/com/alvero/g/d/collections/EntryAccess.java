/*
 * Gives entry-based collection readers one entry cursor under several method names, so a subclass
 * overrides whichever name it implements and callers can use any of them. iterator returns that
 * same cursor, so generic element walks see entries too.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

public abstract class EntryAccess extends ArrayElements {
   @NotNull
   public EntryCursor entryAt(@NotNull HeapSnapshot snapshot, int id) { return openEntryCursor(snapshot, id); }

   /** {@link #entryAt} under the names that the walkers implement; each overrides one of the three. */
   @NotNull
   public EntryCursor openEntryCursor(@NotNull HeapSnapshot snapshot, int id) { return entries(snapshot, id); }

   @NotNull
   public EntryCursor entries(@NotNull HeapSnapshot snapshot, int id) { return entryAt(snapshot, id); }

   /**
    * lookup is one more alias that routes through entryAt.
    */
   @NotNull
   public EntryCursor lookup(@NotNull HeapSnapshot snapshot, int id) { return entryAt(snapshot, id); }

   @Override
   @NotNull
   public ArrayCursor iterator(@NotNull HeapSnapshot snapshot, int id) {
      return entryAt(snapshot, id);
   }
}
