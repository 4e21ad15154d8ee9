/*
 * Sets up a count section for one suite class, with a TestCountInSuiteMetric keyed by that class,
 * a fixed description and a name that ends in the suite class.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.CountSection;

public class TestCountInSuiteSection extends CountSection {
    
    public TestCountInSuiteSection(@NotNull final TestSuiteCountInfo info) {
        super(info);
        
        setFunction(new TestCountInSuiteMetric(info.suiteName));
        
        setDescription("Test Count in Suite");
        setName("Test Count in Suite: " + info.suiteName);
    }

}
