/*
 * Orders elements by ascending weight from a SparkProvider, treating null as weight 0, so weights
 * -3, null, 5 sort as -3, null, 5.
 */
package com.alvero.ak.render;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class WeightComparator<ElementType> implements Comparator<ElementType> {

    @NotNull
    private final SparkProvider<ElementType> weights;

    public WeightComparator(@NotNull SparkProvider<ElementType> weights) {
        this.weights = weights;
    }

    @Override
    public int compare(@Nullable ElementType element1, @Nullable ElementType element2) {
        long weight1 = element1 == null ? 0 : weights.getWeight(element1);
        long weight2 = element2 == null ? 0 : weights.getWeight(element2);

        // Long.compare avoids the overflow a subtraction could hit with extreme weights.
        return Long.compare(weight1, weight2);
    }
}
