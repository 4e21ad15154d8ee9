/*
 * Gives a long weight for a single non-null element.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;

@FunctionalInterface
public interface WeightFunction<ElementType> {

    long getWeight(@NotNull ElementType element);
}
