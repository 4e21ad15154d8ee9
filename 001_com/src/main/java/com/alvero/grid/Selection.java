/*
 * Collects selected tree nodes in a set that is filled first and then frozen for reading. Adding a
 * node stores the last visible node on its path instead, so a row hidden under a collapsed parent
 * selects that parent. Equality and hash depend only on the stored nodes, not on the frozen flag.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * Represents selected items.
 */
public final class Selection<ElementType> {
  /**
   * Built while mutable, then frozen; reads need frozen, writes need unfrozen, and nothing
   * unfreezes.
   */
  // Raw, so that a chained call such as create().add(row) takes the element type of the row's model.
  @SuppressWarnings("rawtypes")
  public static @NotNull Selection create() {
    return new Selection<>();
  }

  @SuppressWarnings("rawtypes")
  public static @NotNull Selection builder() {
    return create();
  }

  private Selection() {
  }

  /**
   * Node defines no equals, so nodes are kept by identity and adding the same node twice keeps one
   * entry.
   */
  private final @NotNull HashSet<Node<ElementType>> items = new HashSet<>();

  private boolean frozen;

  public @NotNull Selection<ElementType> freeze() {
    frozen = true;
    return this;
  }

  public boolean isEmpty() {
    requireFrozen();
    return items.isEmpty();
  }

  public @NotNull Node<ElementType> getFirst() {
    requireFrozen();
    requireNotEmpty();
    // HashSet order is unspecified, so with several items any one of them may come back.
    return items.stream().findFirst().get();
  }

  public @NotNull Set<? extends Node<ElementType>> getItems() {
    requireFrozen();
    // Returns the internal set itself, not a copy.
    return items;
  }

  public @NotNull Set<? extends Integer> getIndices() {
    requireFrozen();
    // Nodes sharing an index merge into one entry, and nodes never given an index add -1.
    var result = new HashSet<Integer>();
    items.forEach(n -> result.add(n.getIndex()));
    return result;
  }

  public @NotNull Selection<ElementType> add(@NotNull Node<ElementType> item) {
    checkMutable();
    // With root expanded, a collapsed and b under a, add(b) stores a.
    items.add(item.getLastVisibleAncestor());
    return this;
  }

  public @NotNull Selection<ElementType> replaceWith(@NotNull Node<ElementType> item) {
    checkMutable();
    items.clear();
    add(item);
    return this;
  }

  public @NotNull Node<ElementType> getCurrent() {
    return getFirst();
  }

  /** Selects just this row and freezes the selection. */
  public @NotNull Selection<ElementType> selectRow(@NotNull Node<ElementType> row) {
    // Fails on an already frozen selection, since replaceWith requires it to be mutable.
    return replaceWith(row).freeze();
  }

  private void requireNotEmpty() {
    if (isEmpty()) {
      throw new IllegalStateException("Selection is empty");
    }
  }

  private void checkMutable() {
    Preconditions2.requireFalse(frozen);
  }

  private void requireFrozen() {
    Preconditions2.requireTrue(frozen);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    return o instanceof Selection<?> selection && Objects.equals(items, selection.items);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(items);
  }

  public @NotNull Set<? extends Node<ElementType>> getRows() { return getItems(); }
}
