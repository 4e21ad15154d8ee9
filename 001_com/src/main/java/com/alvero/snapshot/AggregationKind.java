/*
 * Enumerates aggregation kinds, each carrying a suffix string; only MIN and MAX yield a display
 * name, and SUM or CNT make getDisplayName throw.
 */
package com.alvero.snapshot;

import com.alvero.support.UnexpectedValueException;

public enum AggregationKind {
  SUM(""), CNT(".Count"), MIN(".Min"), MAX(".Max");
  public final String suffix;

  AggregationKind(String edit_hint) {
    suffix = edit_hint;
  }

  public String getDisplayName() {
    switch (this) {
      case MIN:
        return "Min";
      case MAX:
        return "Max";
      default:
        throw new UnexpectedValueException(this);
    }
  }

}
