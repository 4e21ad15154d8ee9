/*
 * Describes a JUnit method marked "@Before": both names are checked for null before the fixed tag,
 * id and names are passed on to JUnitMethod.
 */
package com.alvero.youmonitor.junit;

import org.jetbrains.annotations.NotNull;

public class JUnitBefore extends JUnitMethod {
    public JUnitBefore(long id, @NotNull String className, @NotNull String methodName) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        if (methodName == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        }
        // The null checks come first, so a null name fails with IllegalArgumentException before
        // the base type ever receives it.
        super(id, "@Before", className, methodName);
    }
}
