/*
 * Holds one trend: the JsonRecord definition it was created from, a Long-valued function evaluated
 * over an event log, its measure unit and its titles. Subclasses preset the title and unit in
 * their constructors. The function is set separately through setFunction and must be set before
 * getFunction is called.
 */
package com.alvero.youmonitor.trend;

import com.alvero.core.allocation.units.MeasureUnit;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Trend {
  /**
   * Stays null until setFunction is called; until then getFunction throws IllegalStateException.
   */
  private @Nullable TrendFunction<Long> function;
  private @NotNull MeasureUnit unit = MeasureUnit.MS;
  private @NotNull final JsonRecord definition;
  private @NotNull String title = "";
  /**
   * Empty means no custom title is set; see getDisplayTitle.
   */
  private @NotNull String customTitle = "";
  private @NotNull String shortTitle = "";

  public Trend(@NotNull JsonRecord definition) {
    this.definition = definition;
  }

  public @NotNull JsonRecord getDefinition() {
    return definition;
  }

  public @NotNull TrendFunction<Long> getFunction() {
    if (function == null) throw new IllegalStateException("Trend has no function; trend=" + this);
    return function;
  }

  public final void setFunction(@Nullable TrendFunction<Long> function) {
    this.function = function;
  }

  public final @NotNull MeasureUnit getUnit() {
    return unit;
  }

  public void setUnit(@NotNull MeasureUnit unit) {
    this.unit = unit;
  }

  public final @NotNull String getTitle() {
    return title;
  }

  public final void setTitle(@NotNull String title) {
    this.title = title;
  }

  /**
   * Title "Duration" with customTitle "" displays "Duration"; with customTitle "Build" it displays
   * "Build".
   */
  public final @NotNull String getDisplayTitle() {
    return customTitle.isEmpty() ? getTitle() : customTitle;
  }

  public final void setCustomTitle(@NotNull String customTitle) {
    this.customTitle = customTitle;
  }

  public @NotNull String getShortTitle() {
    return shortTitle;
  }

  public void setShortTitle(@NotNull String shortTitle) {
    this.shortTitle = shortTitle;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Identity is the concrete class plus the function only. Unit, titles and definition are
    // ignored, and TrendManager's duplicate checks depend on this.
    if (o == null || getClass() != o.getClass()) return false;
    Trend trend = (Trend) o;
    return Objects.equals(function, trend.function);
  }

  @Override
  public int hashCode() {
    return Objects.hash(function);
  }
}
