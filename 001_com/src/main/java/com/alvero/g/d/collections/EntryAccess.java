package com.alvero.g.d.collections;

import com.alvero.alloc.HeapSnapshot;

import org.jetbrains.annotations.NotNull;

/**
 * Layout whose iteration is a cursor over key and value entries.
 */
public abstract class EntryAccess extends ArrayElements {
   @NotNull
   public abstract EntryCursor entryAt(@NotNull HeapSnapshot snapshot, int id);

   @Override
   @NotNull
   public ArrayCursor iterator(@NotNull HeapSnapshot snapshot, int id) {
      return entryAt(snapshot, id);
   }
}
