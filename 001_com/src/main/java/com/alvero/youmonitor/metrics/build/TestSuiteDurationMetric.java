/*
 * Labels each JUnitSuite event with its className for a named duration metric whose ID is the
 * suite name given to the constructor.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.junit.JUnitSuite;
import com.alvero.youmonitor.trends2.NamedMetric;

public final class TestSuiteDurationMetric extends NamedMetric {
    
    public TestSuiteDurationMetric(@NotNull final String metricID) {
        super(JUnitSuite.class, metricID);
    }
    
    @NotNull
    protected String extractSuiteName(@NotNull final JUnitSuite event) {
        return event.className;
    }
    
    @NotNull
    @Override
    protected String getValue(@NotNull final Event event) {
        // The cast throws ClassCastException for any event that is not a JUnitSuite.
        return extractSuiteName((JUnitSuite)event);
    }

}
