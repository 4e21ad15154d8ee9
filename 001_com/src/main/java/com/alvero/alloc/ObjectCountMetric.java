/*
 * Exposes per-frame counts of existing objects through AbstractMetric's lookups and can derive an
 * own-only variant that leaves out subcalls.
 */
package com.alvero.alloc;

import com.alvero.graph.Database;
import com.alvero.graph.ExclusiveWeight;

import app.hash.IntMap;
import app.hash.ValueArray;
import com.alvero.util2.SparseCounter;

import org.jetbrains.annotations.NotNull;

public final class ObjectCountMetric extends AbstractMetric {
  @NotNull
  private final Database profile;

  public ObjectCountMetric(@NotNull Database profile, @NotNull ValueArray values, @NotNull IntMap<SparseCounter> perNodeValues) {
    super(values, perNodeValues);

    this.profile = profile;
  }

  @NotNull
  @Override
  public String getName() {
    return "Objects";
  }

  @NotNull
  @Override
  public String getTooltipText() {
    return "Number of existing objects that were created in the selected method call and its subcalls";
  }

  @Override
  public boolean isSummable() {
    return true;
  }

  @NotNull
  public ExclusiveWeight toOwnMetric() {
    // Creates a new wrapper on each call, passing this metric along, with a name built from
    // getName, e.g. Objects (Own).
    return new ExclusiveWeight(profile, this, getName() + " (Own)",
      "Number of existing objects that were created directly in the selected method." +
        " Objects created in subcalls are not included.");
  }
}
