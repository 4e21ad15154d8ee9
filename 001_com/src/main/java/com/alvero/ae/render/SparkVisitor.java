/*
 * A visitor whose onElement returns a VisitResult for each node; apply forwards to it, so a
 * visitor can serve as a Function.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;

import java.util.function.Function;

@FunctionalInterface
public interface SparkVisitor<ElementType> extends Function<SparkNode<ElementType>, VisitResult> {
  @NotNull
  VisitResult onElement(@NotNull SparkNode<ElementType> element);

  @Override
  default VisitResult apply(SparkNode<ElementType> element) {
    return onElement(element);
  }
}
