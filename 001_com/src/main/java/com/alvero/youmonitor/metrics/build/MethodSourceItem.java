/*
 * Builds a count section for one test method with a JUnitTestCount function and a label such as
 * "JUnit Test Count: FooTest.testBar", which omits the annotation.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.CountSection;

public final class MethodSourceItem extends CountSection {

    public MethodSourceItem(@NotNull MethodIdentityView identity) {
        super(identity);

        setFunction(new JUnitTestCount(identity.className, identity.methodName, identity.annotationName));
        String methodKey = identity.className + "." + identity.methodName;
        setAlternateName("JUnit Test Count: " + methodKey);
    }
}
