/*
 * Parses a line-based text map in which every meaningful line holds "->". An unindented line
 * starts a new ClassMapping and makes it current. Indented lines containing "(" are methods and
 * other indented lines are fields, both added to that current class. Member lines seen before any
 * class line are dropped.
 */
package com.alvero.j.proguard;

import com.alvero.config.ClassMapping;
import com.alvero.support.Strings;
import com.alvero.annotations.NotNull;
import lombok.SneakyThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class ProguardMapParser {
    @NotNull
    private static final String SEPARATOR = "->";

    private ProguardMapParser() {}

    @SneakyThrows
    public static ClassMapping[] readProguardMapping(@NotNull File file) {
        ArrayList<ClassMapping> mapping = new ArrayList<>();

        try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            // Member lines are attached to whatever class line came last, so the file must list
            // each class before its members.
            ClassMapping current = null;
            String line;
            while ((line = r.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int mappingMarker = line.indexOf(SEPARATOR);
                if (mappingMarker == -1) {
                    // Any non-blank, non-comment line without the separator aborts the read
                    // through an unchecked IOException.
                    throw new IOException("Illegal line: " + '"' + line + '"');
                }

                String left = line.substring(0, mappingMarker).trim();
                String right = line.substring(mappingMarker + SEPARATOR.length()).trim();
                // Indentation alone tells class lines from member lines.
                if (!line.startsWith(" ")) {
                    String className = left;
                    // The last character of the right side is cut, whatever it is: "a.B -> c:"
                    // gives new name "c".
                    String newClassName = right.substring(0, right.length() - ":".length());
                    current = new ClassMapping(className, newClassName);
                    mapping.add(current);
                } else if (line.contains("(")) {
                    if (current != null) {
                        int methodArgsOpening = left.indexOf('(');
                        // For "int max(int,int) -> a", left is "int max(int,int)", so oldName is
                        // "max".
                        String oldName = left.substring(left.indexOf(' ') + 1, methodArgsOpening);
                        if (oldName.contains(".")) {
                            // a qualified method name refers to another class
                            continue;
                        }
                        String args = left.substring(methodArgsOpening);
                        // Anything after a ':' following the argument list is removed, and the
                        // comma spacing is then widened, so "(int,int)" becomes "(int, int)".
                        args = Strings.substringBefore(args, ':');
                        args = Strings.replace(args, ",", ", ");
                        current.mapMethod(oldName, args, right);
                    }
                } else {
                    if (current != null) {
                        // For "int count -> b", the text after the first space of the left side
                        // gives field "count", mapped to "b".
                        current.mapField(left.substring(left.indexOf(' ') + 1), right);
                    }
                }
            }
        }

        return ClassMapping.toArray(mapping);
    }

}
