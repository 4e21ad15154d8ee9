/*
 * Computes the intersection of two or more sub-queries: each operand is evaluated against the same
 * snapshot in array order, and its marked set is intersected into a running result.
 */
package com.alvero.query.xml;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;

final public class AndFilter extends Query {

  @NotNull
  private final Query[] operands;

  /**
   * @param operands should contain at least two queries to compute intersection of
   */
  public AndFilter(@NotNull Query[] operands) {
    if (operands == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (operands.length < 2) {
      throw new IllegalArgumentException("AndSet requires at least 2 children");
    }
    this.operands = operands;
  }

  @Override
	public HeapMarker evaluate(HeapSnapshot g) {
    // Copying leaves the first operand's returned marker unchanged, since intersect modifies
    // result in place.
    final HeapMarker result = operands[0].evaluate(g).copy();
    for (int i = 1; i < operands.length; i++) {
      result.intersect(operands[i].evaluate(g));
    }
    return result;
  }
}
