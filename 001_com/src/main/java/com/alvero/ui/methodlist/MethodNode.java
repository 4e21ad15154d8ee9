package com.alvero.ui.methodlist;

import com.alvero.ae.methodlist.SourcePoint;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.MethodInfo;

/**
 * A method row of the hot spot and callee lists: a root SourcePoint of the method at the given
 * line. getName orders two rows as compareWith does (by method name, then line), so it serves
 * as a column comparator.
 */
public class MethodNode extends SourcePoint {
  public MethodNode(@NotNull MethodInfo method, int line) {
    super(method, line);
  }

  /**
   * Returns the result of compareWith, not a name: negative, zero or positive, as a comparator
   * expects.
   */
  public final int getName(@NotNull SourcePoint other) {
    return compareWith(other);
  }
}
