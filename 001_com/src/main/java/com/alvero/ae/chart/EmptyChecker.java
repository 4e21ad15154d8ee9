/*
 * Decides whether an axis holds no samples; the default checker treats a size of zero as empty.
 */
package com.alvero.ae.chart;

import com.alvero.annotations.NotNull;
import com.alvero.ae.counter.Axis;

@FunctionalInterface
public interface EmptyChecker<SampleType> {
    boolean isEmpty(@NotNull Axis<SampleType> axis);

    static <SampleType> EmptyChecker<SampleType> emptyChecker() {
        return axis -> axis.size() == 0;
    }
}
