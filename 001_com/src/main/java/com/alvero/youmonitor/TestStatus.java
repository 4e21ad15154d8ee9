/*
 * Lists the three test outcomes that countByStatus tallies. Each outcome carries a display label,
 * which getName returns.
 */
package com.alvero.youmonitor;

import com.alvero.annotations.NotNull;

public enum TestStatus {
  PASSED("Passed"),
  FAILED("Failed"),
  SKIPPED("Skipped"),
  ;

  @NotNull
  private final String label;

  TestStatus(@NotNull String label) {
    this.label = label;
  }

  @NotNull
  public String getName() {
    String label = this.label;
    if (label == null) throw new IllegalStateException("Method must not return null");
    return label;
  }
}
