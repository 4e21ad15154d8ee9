/*
 * Lists aggregate kinds, each with a suffix for appending to a name; SUM's suffix is empty.
 */
package com.alvero.snapshot;

import com.alvero.util.NegativeValueException;

public enum AggregateKind {
  SUM(""),
  CNT(".Count"),
  MIN(".Min"),
  MAX(".Max");

  public final String suffix;

  AggregateKind(String suffix) {
    this.suffix = suffix;
  }

  /**
   * Only MIN and MAX have labels; SUM and CNT throw.
   */
  public String getLabel() {
    switch (this) {
      case MIN:
        return "Min";
      case MAX:
        return "Max";
      default: {
        throw new NegativeValueException(this);
      }
    }
  }
}
