/*
 * Orders elements by the weight the element model reports, smallest first.
 */
package com.alvero.ae.render;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import java.util.Comparator;

/**
 * Sorts elements by their weight in ascending order; null counts as zero.
 */
public class WeightComparator<ElementType> implements Comparator<ElementType> {
    @NotNull
    private final ElementModel<ElementType> weightedSource;

    public WeightComparator(@NotNull ElementModel<ElementType> weightedSource) {
        this.weightedSource = weightedSource;
    }

    @Override
    public int compare(@Nullable ElementType o1, @Nullable ElementType o2) {
        // Long.compare is used instead of subtracting weights, so the result cannot overflow. For
        // example, null against weight 5 compares 0 with 5 and is negative, so null sorts first.
        return Long.compare(o1 == null ? 0 : weightedSource.getWeight(o1),
                o2 == null ? 0 : weightedSource.getWeight(o2)
        );
    }
}
