/*
 * Size metric for a Database session. Values come from AllocationMetricBase, the name is always
 * Size, and the mode read from the session picks the description. createOwnMetric hands both the
 * session and this metric to an ExclusiveSizeNode.
 */
package com.alvero.allocation;

import app.hash.IntObjectMap;
import app.hash.LongArray;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.Database;
import com.alvero.snapshot.ExclusiveSizeNode;

/**
 * Shallow-size metric bound to a Database session. Its description differs between JFR and AlveRo
 * modes.
 */
public final class SessionSizeMetric extends AllocationMetricBase {
  @NotNull
  private final AllocationMode kind;
  /**
   * Used only to build the own-value node.
   */
  @NotNull
  private final Database session;

  public SessionSizeMetric(@NotNull Database session) {
    super(new LongArray(), new IntObjectMap<>());
    this.session = session;
    // Read once, so a later change in the session's state does not change the description.
    kind = AllocationMode.fromSession(session);
  }

  public static String sizeName() {
    return "Size";
  }

  @Override
  @NotNull
  public String getName() {
    return sizeName();
  }

  @NotNull
  public static String sizeDescription(@NotNull AllocationMode kind) {
    switch (kind) {
      case ALVERO:
        return "Shallow size of objects for which allocations were recorded";
      case JFR:
        return "Allocated memory size. Measured as total size of all objects allocated between the samples.";
    }
    throw new MatchException(null, null);
  }

  @Override
  @NotNull
  public String getDescription() {
    return sizeDescription(kind);
  }

  @Override
  public boolean isAvailable() {
    return true;
  }

  @NotNull
  public ExclusiveSizeNode createOwnMetric() {
    // The own variant is named "Size (Own)" in every mode.
    return new ExclusiveSizeNode(
      session, this,

      getName() + " (Own)",

      "Shallow size of objects for which allocations were recorded directly in the selected method (not in subcalls!)");
  }
}
