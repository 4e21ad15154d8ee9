/*
 * Reads the class name off a JUnit test event, passing JUnitTest.class and the given name to
 * ItemMetric; getValue casts the event and hands it to readClassName.
 */
package com.alvero.youmonitor.metrics.build;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.junit.JUnitTest;
import com.alvero.youmonitor.trends2.ItemMetric;

public final class JUnitClassName extends ItemMetric {

    public JUnitClassName(@NotNull String name) {
        super(JUnitTest.class, name);
    }

    @NotNull protected String readClassName(@NotNull JUnitTest test)
    {
        String className = test.className;
        // A null class name raises IllegalStateException instead of being returned.
        if (className == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return className;
    }

    @Override
    @NotNull protected String getValue(@NotNull Event event) {
        // Throws ClassCastException if the event is not a JUnitTest.
        String key = readClassName((JUnitTest)event);
        if (key == null) {
            throw new IllegalStateException("Method must not return null");
        }
        return key;
    }
}
