/*
 * Sets up a duration section for one suite class, with a metric keyed by that class and a name
 * such as "Test Suite Duration: FooTest".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DurationSection;

public final class TestSuiteDurationSection extends DurationSection {
    
    public TestSuiteDurationSection(@NotNull final TestSuiteDurationInfo info) {
        super(info);
        
        setFunction(new TestSuiteDurationMetric(info.suiteName));
        
        setName("Test Suite Duration: " + info.suiteName);
    }

}
