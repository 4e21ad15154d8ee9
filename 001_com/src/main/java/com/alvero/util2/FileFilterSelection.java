package com.alvero.util2;

import com.alvero.annotations.Nullable;

/**
 * A mutable reference that a lambda or a callee can set: a cached value, a selection, or a result
 * found during a walk. It starts empty or with the value given.
 */
public final class FileFilterSelection<T> {
  private @Nullable T value;

  public FileFilterSelection() {
  }

  public FileFilterSelection(@Nullable T value) {
    this.value = value;
  }

  public @Nullable T get() { return value; }
  public @Nullable T peek() { return value; }
  public @Nullable T getSelected() { return value; }

  /** The value held, which is the one given at construction unless set since. */
  public @Nullable T getOrDefault() { return value; }

  /**
   * set, select, setSelected and add all overwrite the one value that is held.
   */
  public void set(@Nullable T value) { this.value = value; }
  public void select(@Nullable T value) { this.value = value; }
  public void setSelected(@Nullable T value) { this.value = value; }
  /**
   * Replaces the value held; earlier values are not kept.
   */
  public void add(@Nullable T value) { this.value = value; }
}
