/*
 * Holds a filter mode fixed at construction plus a mutable set of flags that callers query with
 * hasFlag. withFlag adds to this same instance and returns it, so calls can chain.
 */
package com.alvero.graph;

import java.util.Arrays;
import java.util.HashSet;

import com.alvero.reference.FilterSpec;

import org.jetbrains.annotations.NotNull;

public final class HeapIndex {
  @NotNull
  public final FilterSpec mode;
  private final HashSet<Flag> flags = new HashSet<>();

  public HeapIndex(@NotNull FilterSpec mode, @NotNull Flag ... flags) {
    this.mode = mode;
    this.flags.addAll(Arrays.asList(flags));
  }

  @NotNull
  public static HeapIndex defaults() {
    return new HeapIndex(FilterSpec.none);
  }

  @NotNull
  public HeapIndex withFlag(@NotNull Flag flag) {
    // The set absorbs duplicates, so adding a flag twice changes nothing.
    flags.add(flag);
    return this;
  }

  public boolean hasFlag(@NotNull Flag flag) {
    return flags.contains(flag);
  }

  public enum Flag {
    IGNORE_MEM_PART,
    KEEP_PER_THREAD_ROOTS,
  }

  public static HeapIndex createDefault() { return defaults(); }
}
