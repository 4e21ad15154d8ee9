/*
 * Pair of name sets, selected and available, plus a cached list of the names in both. merge
 * replaces this object's contents with those of another.
 */
package com.alvero.ae.calltree;

import com.alvero.annotations.NotNull;

import java.util.ArrayList;
import java.util.HashSet;

public final class TableSet {
  private final HashSet<String> selected = new HashSet<>();

  private final HashSet<String> available = new HashSet<>();
  /** Computed lazily */
  private ArrayList<String> intersection;

  public TableSet() {}

  public void merge(final TableSet tables) {
    // Clearing first also drops the cached intersection, so it is rebuilt from the merged sets.
    clear();
    selected.addAll(tables.selected);
    available.addAll(tables.available);
  }

  public void clear() {
    selected.clear();
    available.clear();
    intersection = null;
  }

  public boolean isSelected(final @NotNull String name) {
    return selected.contains(name);
  }

  public void select(final @NotNull String name) {
    selected.add(name);
  }

  public boolean isAvailable(final @NotNull String name) {
    return available.contains(name);
  }

  public void addAvailable(final @NotNull String name) {
    available.add(name);
  }

  public boolean hasIntersection() {
    return !getIntersection().isEmpty();
  }

  public ArrayList<String> getIntersection() {
    if (intersection == null) {
      intersection = new ArrayList<>();
      // The order follows iteration over the available HashSet, so it is unspecified.
      for (final String tableName : available) {
        if (selected.contains(tableName)) {
          intersection.add(tableName);
        }
      }
    }
    return intersection;
  }
}
