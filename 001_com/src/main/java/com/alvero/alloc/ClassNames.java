/*
 * Supplies fixed, fully qualified names for Object, Object arrays, String and Class as plain
 * strings; the private constructor prevents instances.
 */
package com.alvero.alloc;

import org.jetbrains.annotations.NotNull;

public final class ClassNames {
    private ClassNames() {
    }

    @NotNull
    public static String objectClassName() {
        return "java.lang.Object";
    }

    @NotNull
    public static String objectArrayClassName() {
        return "java.lang.Object[]";
    }

    @NotNull
    public static String stringClassName() {
        return "java.lang.String";
    }

    @NotNull
    public static String classClassName() {
        return "java.lang.Class";
    }
}
