/*
 * Builds a duration section for one test method with a JUnitTestDuration function.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.trends2.DurationSection;

public final class MethodLinkItem extends DurationSection {

    public MethodLinkItem(@NotNull MethodIdentity identity) {
        super(identity);

        setFunction(new JUnitTestDuration(identity.className, identity.methodName, identity.annotationName));
        // The label leaves out the annotation, so FooTest and testBar give "FooTest.testBar"
        // whatever the annotation is.
        String methodKey = identity.className + "." + identity.methodName;
        setAlternateName("JUnit Test Duration: " + methodKey);
    }
}
