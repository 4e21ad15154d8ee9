/*
 * Supplies a long weight for a non-null element; usable as a lambda.
 */
package com.alvero.ak.render;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface WeightFunction<ElementType> {

    long getWeight(@NotNull ElementType element);
}
