/*
 * Computes the union of two or more sub-queries, evaluating each against the same snapshot in
 * array order and adding its marks to a running result.
 */
package com.alvero.query.xml;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;

final public class OrFilter extends Query {

  @NotNull
  private final Query[] operands;

  /**
   * @param operands should contain at least two queries to compute union of
   */
  public OrFilter(@NotNull Query[] operands) {
    if (operands == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (operands.length < 2) {
      throw new IllegalArgumentException("OrSet requires at least 2 children");
    }
    this.operands = operands;
  }

  @Override
	public HeapMarker evaluate(HeapSnapshot g) {
    // The union is built in a copy of the first result, so the operand's own marker is left
    // unmodified.
    final HeapMarker result = operands[0].evaluate(g).copy();
    for (int i = 1; i < operands.length; i++) {
      result.union(operands[i].evaluate(g));
    }
    return result;
  }
}
