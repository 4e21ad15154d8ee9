/*
 * Counts matching JUnit method events: each adds 1 in JUnitTestMetricKey.sumMetric, so a method
 * recorded twice with the same annotation sums to 2.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.junit.JUnitMethod;

public final class JUnitTestCount extends JUnitTestMetricKey {

    public JUnitTestCount(@NotNull String className, @NotNull String methodName, @Nullable String annotation) {
        super(className, methodName, annotation);
    }

    @Override
    protected final long measure(@NotNull JUnitMethod param) {
        return 1L;
    }
}
