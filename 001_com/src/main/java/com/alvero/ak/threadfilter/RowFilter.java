/*
 * Predicate over a thread row and its index; ALL accepts every row, and and() combines two
 * filters, checking other only when this one passes.
 */
package com.alvero.ak.threadfilter;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
interface RowFilter {
  @NotNull
  RowFilter ALL =
      (row, i) -> true;

  boolean test(@NotNull ThreadRow2 row, int i);

  @NotNull
  default RowFilter and(@NotNull RowFilter other) {
    Objects.requireNonNull(other);
    RowFilter temp = (row, i) -> test(row, i) && other.test(row, i);
    return temp;
  }
}
