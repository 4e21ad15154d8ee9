/*
 * Returns the complement of the operand's result, inverting a copy so the marker the operand
 * returned stays unchanged.
 */
package com.alvero.query.xml;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;

final public class NotFilter extends Query {

  private final Query operand;

  public NotFilter(Query operand) {
    this.operand = operand;
  }

  @Override
	public HeapMarker evaluate(HeapSnapshot g) {
    final HeapMarker result = operand.evaluate(g).copy();
    result.invert();
    return result;
  }
}
