/*
 * Builds a count section for one test class, with a JUnitClassName function and a label such as
 * "JUnit Test Case Count: FooTest".
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.CountSection;

public final class JUnitTestCaseCountMetric extends CountSection {

    public JUnitTestCaseCountMetric(@NotNull JUnitTestCaseData testCase) {
        super(testCase);

        setFunction(new JUnitClassName(testCase.className));
        setAlternateName("JUnit Test Case Count: " + testCase.className);
    }
}
