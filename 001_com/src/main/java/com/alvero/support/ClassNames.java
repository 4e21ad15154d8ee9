/*
 * Returns null for an empty or valid class name, otherwise an error message that quotes the name
 * when asked.
 */
package com.alvero.support;

public class ClassNames {
    public static String checkClassName(String name, boolean quoted) {
        if (name.isEmpty()) return null;

        if (Strings.isValidClassName(name)) return null;

        return "Invalid class or interface name" + (quoted ? " '" + name + "'" : "");
    }
}
