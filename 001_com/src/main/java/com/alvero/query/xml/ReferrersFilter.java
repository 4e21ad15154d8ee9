/*
 * Evaluates the operand, passes its marker to expand on the snapshot's retainer, and returns that
 * call's result; the snapshot argument must not be null.
 */
package com.alvero.query.xml;

import com.alvero.alloc.HeapSnapshot;
import com.alvero.core.snapshot.HeapMarker;

import org.jetbrains.annotations.NotNull;

final public class ReferrersFilter extends Query {

  private final Query operand;

  public ReferrersFilter(Query operand) {
    this.operand = operand;
  }

  @Override
	public HeapMarker evaluate(@NotNull HeapSnapshot g) {
    if (g == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return g.getRetainer().expand(operand.evaluate(g));
  }
}
