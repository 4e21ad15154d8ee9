/*
 * Object-count metric bound to a Database session rather than a ProfilingSession. Values are read
 * as in AllocationMetricBase, and labels follow the JFR or ALVERO mode of the session's state. The
 * own-value view is an ExclusiveSizeNode built with the session.
 */
package com.alvero.allocation;

import app.hash.IntObjectMap;
import app.hash.LongArray;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ExclusiveSizeNode;

public final class SessionObjectCountMetric extends AllocationMetricBase {
  @NotNull
  private final Database session;
  @NotNull
  private final AllocationMode kind;

  /**
   * Reported as the default value; it stays -1 until a caller sets it.
   */
  public long count = -1;

  public SessionObjectCountMetric(@NotNull Database session) {
    super(new LongArray(), new IntObjectMap<>());
    this.session = session;
    // The mode is fixed once here from the session's state at construction.
    kind = AllocationMode.fromSession(session);
  }

  @Override
  public long getDefaultValue() {
    return count;
  }

  @NotNull
  public static String kindName(@NotNull AllocationMode kind) {
    switch (kind) {
      case ALVERO:
        return "Objects";
      case JFR:
        return "Samples";
    }
    throw new MatchException(null, null);
  }

  @Override
  @NotNull
  public String getName() {
    return kindName(kind);
  }

  @NotNull
  public static String kindDescription(@NotNull AllocationMode kind) {
    switch (kind) {
      case ALVERO:
        return "Number of objects for which allocations were recorded";
      case JFR:
        return "Number of object allocation samples";
    }
    throw new MatchException(null, null);
  }

  @Override
  @NotNull
  public String getDescription() {
    return kindDescription(kind);
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @NotNull
  public ExclusiveSizeNode createOwnMetric() {
    // The name gains " (Own)", e.g. "Samples (Own)" for a JFR session.
    return new ExclusiveSizeNode(
      session, this,
      getName() + " (Own)",
      "Number of objects for which allocations were recorded directly in the selected method (not in its subcalls!)");
  }
}
