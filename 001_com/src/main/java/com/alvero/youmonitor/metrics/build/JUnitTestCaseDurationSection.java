/*
 * Builds a duration section for one class name: it sets a JUnitTestCaseNameMetric keyed by that
 * name and a title such as "JUnit Test Case Duration: FooTest".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DurationSection;

public final class JUnitTestCaseDurationSection extends DurationSection {
    
    public JUnitTestCaseDurationSection(@NotNull final JUnitTestCaseInfo info) {
        super(info);
        
        setFunction(new JUnitTestCaseNameMetric(info.className));
        
        setName("JUnit Test Case Duration: " + info.className);
    }

}
