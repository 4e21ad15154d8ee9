/*
 * Immutable key combining a flag, thread id, frame id, name and probe type. Equality and hashing
 * cover all five fields, so it can key hash maps and sets.
 */
package com.alvero.probe.db;

import com.alvero.annotations.NotNull;

public final class ProfileKey {
  public final boolean enabled;
  public final int threadId;
  public final int frameId;
  @NotNull public final String name;
  @NotNull public final ProbeType stack;

  public ProfileKey(
      boolean enabled,
      int threadId,
      int frameId,
      @NotNull String name,
      @NotNull ProbeType stack) {
    this.enabled = enabled;
    this.threadId = threadId;
    this.frameId = frameId;
    this.name = name;
    this.stack = stack;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Requires the exact same class; a subclass instance never compares equal.
    if (o == null || getClass() != o.getClass()) return false;
    ProfileKey that = (ProfileKey) o;
    if (enabled != that.enabled) return false;
    if (threadId != that.threadId) return false;
    if (frameId != that.frameId) return false;
    if (!name.equals(that.name)) return false;
    return stack.equals(that.stack);
  }

  @Override
  public int hashCode() {
    // Folds the fields with multiplier 31 in the same order as equals, so equal keys always get
    // equal hashes.
    int result = (enabled ? 1 : 0);
    result = 31 * result + threadId;
    result = 31 * result + frameId;
    result = 31 * result + name.hashCode();
    result = 31 * result + stack.hashCode();
    return result;
  }
}
