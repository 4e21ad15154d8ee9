/*
 * Sums the durations of matching JUnit method events: each adds its getDuration value in
 * JUnitTestMetricKey.sumMetric, so runs of 15 and 25 give 40.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.youmonitor.junit.JUnitMethod;

public final class JUnitTestDuration extends JUnitTestMetricKey {

    public JUnitTestDuration(@NotNull String className, @NotNull String methodName, @Nullable String annotation) {
        super(className, methodName, annotation);
    }

    @Override
    protected final long measure(@NotNull JUnitMethod param) {
        return param.getDuration();
    }
}
