/*
 * Labels each JUnitTest event with its className field and gives JUnitTest.class plus the metric
 * ID to the parent.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.junit.JUnitTest;
import com.alvero.youmonitor.trends2.NamedMetric;

public class JUnitTestCaseNameMetric extends NamedMetric {
    
    public JUnitTestCaseNameMetric(@NotNull final String metricID) {
        super(JUnitTest.class, metricID);
    }
    
    @NotNull
    protected String extractClassName(@NotNull final JUnitTest event) {
        return event.className;
    }
    
    @NotNull
    @Override
    protected String getValue(@NotNull final Event event) {
        // The cast throws ClassCastException for any event that is not a JUnitTest, so only
        // JUnitTest events may reach this method.
        return extractClassName((JUnitTest)event);
    }

}
