/*
 * Immutable holder for a name and a description; both must be non-null at construction, and both
 * fields are public and final.
 */
package com.alvero.ae.aq.chart;

import com.alvero.annotations.NotNull;

public class LabelPair {

  @NotNull public final String name;
  @NotNull public final String description;

  public LabelPair(@NotNull String name, @NotNull String description) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (description == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.description = description;
    this.name = name;
  }

}
