/*
 * Labels each JUnitSuite with its className and counts it by the number of tests it holds, through
 * the getValue and getCount overrides.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.junit.JUnitSuite;
import com.alvero.youmonitor.trends2.ItemMetric;

public final class TestCountInSuiteMetric extends ItemMetric {
    
    public TestCountInSuiteMetric(@NotNull final String metricID) {
        super(JUnitSuite.class, metricID);
    }
    
    @NotNull
    protected String extractSuiteName(@NotNull final JUnitSuite event) {
        return event.className;
    }
    
    @NotNull
    @Override
    protected String getValue(@NotNull final Event event) {
        return extractSuiteName((JUnitSuite)event);
    }

    protected int countTests(@NotNull final JUnitSuite event) {
        // For example, a suite holding three tests yields 3, and an empty suite yields 0.
        return event.getTests().size();
    }

    @Override
    protected int getCount(@NotNull Event event) {
        // Like getValue, this casts the event, so any event that is not a JUnitSuite throws
        // ClassCastException.
        return countTests((JUnitSuite)event);
    }

}
