/*
 * Chained helper that moves view state from a source tree table onto a target; each setter returns
 * this. apply needs both tables set. It copies expansion with Propagator, refreshes the target,
 * then remaps the selection by key with Remapper and returns the target.
 */
package com.alvero.ae.tree.marking;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.grid.AsyncTreeTable;

public final class Replacer<ElementType> {

  @Nullable
  private AsyncTreeTable<ElementType> source;
  @Nullable
  private AsyncTreeTable<ElementType> target;
  private boolean keepMarks;

  @NotNull
  public AsyncTreeTable<ElementType> getSource() {
    // Fails if no source was set.
    AsyncTreeTable<ElementType> grid = Preconditions2.requireNonNull(source);
    return grid;
  }

  @NotNull
  public Replacer<ElementType> setSource(AsyncTreeTable<ElementType> source) {
    this.source = source;
    return this;
  }

  @NotNull
  public AsyncTreeTable<ElementType> getTarget() {
    AsyncTreeTable<ElementType> grid = Preconditions2.requireNonNull(target);
    return grid;
  }

  @NotNull
  public Replacer<ElementType> setTarget(AsyncTreeTable<ElementType> target) {
    this.target = target;
    return this;
  }

  @NotNull
  public Replacer<ElementType> setKeepMarks(boolean keepMarks) {
    this.keepMarks = keepMarks;
    return this;
  }

  @NotNull
  public AsyncTreeTable<ElementType> apply() {
    AsyncTreeTable<ElementType> source = getSource();
    AsyncTreeTable<ElementType> target = getTarget();
    Propagator<ElementType> propagator = new Propagator<>(source, target);
    propagator.setKeepMarks(keepMarks);
    propagator.propagate();
    // Expansion is applied before the refresh and the selection is remapped after it.
    target.refresh();
    new Remapper<>(source, target, Remapper.MatchMode.MAPPER).remap();
    return target;
  }
}
