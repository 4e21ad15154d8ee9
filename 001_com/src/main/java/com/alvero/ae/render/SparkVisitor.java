package com.alvero.ae.render;

import java.util.function.Function;

/**
 * Called per node; the result steers SparkTreeTraverser.
 */
@FunctionalInterface
public interface SparkVisitor<ElementType> extends Function<SparkNode<ElementType>, VisitResult> {}
