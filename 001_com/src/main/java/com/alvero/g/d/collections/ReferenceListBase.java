/*
 * An EntryAccess that can also report hash values; collisions returns null when there are none to
 * report.
 */
package com.alvero.g.d.collections;

import com.alvero.alloc.HeapSnapshot;
import app.hash.IntBuffer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ReferenceListBase extends EntryAccess {

  @Nullable
  public abstract IntBuffer collisions(@NotNull final HeapSnapshot snapshot, int root);

}
