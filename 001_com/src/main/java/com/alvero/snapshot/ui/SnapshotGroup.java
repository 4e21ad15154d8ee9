/*
 * Immutable tree node holding a label and a key; when selected in the snapshot tree, every child
 * entry counts as selected, and null arguments are rejected.
 */
package com.alvero.snapshot.ui;

import org.jetbrains.annotations.NotNull;

final class SnapshotGroup implements SnapshotItem {
  @NotNull final String label;
  @NotNull final String key;

  public SnapshotGroup(@NotNull String label, @NotNull String key) {
    if (label == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (key == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.label = label;
    this.key = key;
  }
}
