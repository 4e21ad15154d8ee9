/*
 * Holds one trend's display settings, the DataInfo spec it was built from, and the value function
 * that computes it. Name, alternate name and description start empty and the unit starts as
 * milliseconds. getDisplayName prefers the alternate name when one is set. Equality and hash use
 * only the function, so two items with the same function compare equal whatever their names or
 * specs.
 */
package com.alvero.youmonitor.trends2;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ae.aq.timeline.Unit;

import java.util.Objects;

public class ReportItem {
  @NotNull private final DataInfo dataInfo;
  /**
   * Null until setFunction is called; until then getFunction throws IllegalStateException.
   */
  private @Nullable ValueFunction<Long> function;
  @NotNull private Unit unit = Unit.MS;
  @NotNull private String name = "";
  @NotNull private String alternateName = "";
  @NotNull private String description = "";

  public ReportItem(@NotNull DataInfo dataInfo) {
    this.dataInfo = dataInfo;
  }

  public @NotNull DataInfo getSpec() {
    return dataInfo;
  }

  public @NotNull ValueFunction<Long> getFunction() {
    if (function == null) {
      throw new IllegalStateException("Trend has no function; trend=" + this);
    }
    return function;
  }

  public final void setFunction(@Nullable ValueFunction<Long> function) {
    this.function = function;
  }

  public final @NotNull Unit getUnit() {
    return unit;
  }

  public void setUnit(@NotNull Unit unit) {
    this.unit = unit;
  }

  public final @NotNull String getName() {
    return name;
  }

  public final void setName(@NotNull String name) {
    this.name = name;
  }

  public final @NotNull String getTitle() {
    return getDisplayName();
  }

  public final @NotNull String getDisplayName() {
    // An empty alternate name counts as unset, so name "Duration" with alternate "" displays as
    // "Duration".
    return alternateName.isEmpty() ? getName() : alternateName;
  }

  public final void setAlternateName(@NotNull String alternateName) {
    this.alternateName = alternateName;
  }

  public @NotNull String getDescription() {
    return description;
  }

  public void setDescription(@NotNull String description) {
    this.description = description;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    ReportItem that = (ReportItem)o;
    return Objects.equals(function, that.function);
  }

  @Override
  public int hashCode() {
    return Objects.hash(function);
  }
}
