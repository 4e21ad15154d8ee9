/*
 * Turns JVM type descriptors or slash-separated class names into Java source notation. It strips
 * array brackets and the L...; wrapper, maps one-letter primitive codes to keywords, re-adds a []
 * for each dimension, and replaces slashes with dots.
 */
package com.alvero.heapdump.phd;

import com.alvero.annotations.NotNull;

public class TypeNames {

    /**
     * Same result as toJavaTypeName.
     */
    public static String normalize(@NotNull String abbrClassName) { return toJavaTypeName(abbrClassName); }

    /**
     * Examples: "[[Ljava/lang/String;" gives "java.lang.String[][]", "[I" gives "int[]", and
     * "java/util/Map" gives "java.util.Map".
     */
    public static String toJavaTypeName(@NotNull String abbrClassName) {
        StringBuilder sb = new StringBuilder(Math.max(abbrClassName.length() * 2, 16));
        int arrayCount = 0;
        int len = abbrClassName.length();
        int start = 0;
        while (start < len && abbrClassName.charAt(start) == '[') {
            arrayCount++;
            start++;
        }
        // An empty string, or one made only of '[', throws StringIndexOutOfBoundsException here.
        char c = abbrClassName.charAt(start);
        // Only a single remaining character is treated as a primitive code; longer text is a class
        // name.
        if (start != (abbrClassName.length() - 1)) {
            // Text starting with L but lacking the trailing semicolon is copied whole, so "LFoo"
            // stays "LFoo".
            if (c == 'L' && abbrClassName.endsWith(";")) {
                sb.append(abbrClassName, start + 1, len - 1);
            }
            else {
                sb.append(abbrClassName.substring(start));
            }
        }
        else {
            switch (c) {
                case 'B':
                    sb.append("byte");
                    break;
                case 'C':
                    sb.append("char");
                    break;
                case 'F':
                    sb.append("float");
                    break;
                case 'D':
                    sb.append("double");
                    break;
                case 'I':
                    sb.append("int");
                    break;
                case 'J':
                    sb.append("long");
                    break;
                case 'S':
                    sb.append("short");
                    break;
                case 'Z':
                    sb.append("boolean");
                    break;
                // An unknown single character, such as "X", is kept as is.
                default:
                    sb.append(abbrClassName.substring(start));
                    break;
            }
        }
        for (; 0 < arrayCount; --arrayCount) {
            sb.append("[]");
        }
        // Slashes become dots only after the array suffixes are added; those suffixes contain no
        // slashes, so they are unaffected.
        for (int i = 0; i < sb.length(); i++) {
            if (sb.charAt(i) == '/') {
                sb.setCharAt(i, '.');
            }
        }
        return sb.toString();
    }
}
