/*
 * Acts as an RxJava predicate that passes a profiling context only when its thread or monitor
 * position differs from the last context it passed, so repeated updates at the same positions are
 * dropped.
 */
package com.alvero.columns;

import com.alvero.graph.ProfilingContext;

import io.reactivex.rxjava3.functions.Predicate;

// Lets a context pass only when its positions differ from the previously seen ones.
public final class ChangedPositionFilter implements Predicate {

  /**
   * Both start at -1, so the first context passes unless both of its positions are -1; the state
   * belongs to this instance alone.
   */
  private int previousFirst  = -1;
  private int previousSecond = -1;

  public boolean isChanged(final ProfilingContext profilingContext) {

    final int first  = profilingContext.getThreads().getPosition();
    final int second = profilingContext.getMonitors().getPosition();

    if (previousFirst == first && previousSecond == second) {
      return false;
    } else {
      previousFirst = first;
      previousSecond = second;
      return true;
    }
  }

  @Override
  public boolean test(final Object o) {
    return isChanged((ProfilingContext)o);
  }
}
