/*
 * Predicate over a thread index of a TimelineModel; ALWAYS accepts every thread, and and() joins
 * two filters, short-circuiting.
 */
package com.alvero.ae.timeline;

import com.alvero.annotations.NotNull;

@FunctionalInterface
interface ThreadFilter {

  boolean test(@NotNull TimelineModel model, int threadIndex);

  @NotNull ThreadFilter ALWAYS = (model, threadIndex) -> true;

  @NotNull
  default ThreadFilter and(@NotNull ThreadFilter other) {
    return (model, threadIndex) -> test(model, threadIndex) && other.test(model, threadIndex);
  }
}
