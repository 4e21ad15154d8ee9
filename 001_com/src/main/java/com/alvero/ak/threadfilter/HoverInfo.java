package com.alvero.ak.threadfilter;

import com.alvero.graph.ProfilingContext;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The sample record under the mouse in a thread timeline, or none. Two infos are equal when they
 * name the same record of the same profile, so an unchanged hover fires no update.
 */
public final class HoverInfo {
  @NotNull
  private static final HoverInfo NONE = new HoverInfo(null, -1);

  @Nullable
  private final ProfilingContext profile;
  private final int index;

  public HoverInfo(@Nullable ProfilingContext profile, int index) {
    this.profile = profile;
    this.index = index;
  }

  @NotNull
  public static HoverInfo none() {
    return NONE;
  }

  public boolean isEmpty() {
    // Only the profile decides emptiness; the index is not checked.
    return profile == null;
  }

  /**
   * Only for a non-empty info.
   */
  @NotNull
  public ProfilingContext getProfile() {
    return Objects.requireNonNull(profile);
  }

  /**
   * Index of the record in the profile's sample table; -1 for none.
   */
  public int getIndex() {
    return index;
  }

  @Override
  public boolean equals(Object o) {
    // Profiles are compared by identity, so two distinct context objects never match.
    return o instanceof HoverInfo other && other.profile == profile && other.index == index;
  }

  @Override
  public int hashCode() {
    // Identity hash to agree with equals; a null profile counts as 0, so NONE hashes to -1.
    return System.identityHashCode(profile) * 31 + index;
  }
}
