/*
 * Marks a run of a JUnit @Before method as an event. It differs from the other JUnitMethod kinds
 * only by passing "@Before" as the annotation, which then shows in its label and description.
 */
package com.alvero.youmonitor.junit;

import com.alvero.annotations.NotNull;

public class JUnitBeforeMethod extends JUnitMethod {
    public JUnitBeforeMethod(long localId, @NotNull String className, @NotNull String methodName) {
        super(localId, "@Before", className, methodName);
        if (className == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        if (methodName == null) throw new IllegalArgumentException("Parameter 3 must not be null");
    }
}
