/*
 * Parses a ProGuard-style mapping file line by line into ClassMappings. An unindented line starts
 * a new class. Indented lines that follow add fields, or methods when they contain '(', to the
 * most recent class. Empty lines and lines starting with "#" are skipped.
 */
package com.alvero.i.proguard;

import com.alvero.support.StringUtils;
import com.alvero.reference.ClassMapping;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;

public final class ProguardMappingParser {
    @NotNull
    private static final String ARROW = "->";

    private ProguardMappingParser() {
    }

    @SneakyThrows
    public static ClassMapping[] parse(@NotNull File file) {
        if (file == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        List<ClassMapping> classes = new ArrayList<>();

        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
            ClassMapping clazz = null;
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.isEmpty() && !line.startsWith("#")) {
                    int arrowIndex = line.indexOf(ARROW);
                    // Any other line without "->" aborts the whole parse; @SneakyThrows rethrows
                    // the IOException undeclared.
                    if (arrowIndex == -1) throw new IOException("Illegal line: \"" + line + "\"");

                    String left = line.substring(0, arrowIndex).trim();
                    String right = line.substring(arrowIndex + ARROW.length()).trim();

                    if (!line.startsWith(" ")) {
                        // Class lines end with ':', for example "a.Foo -> b:"; the final character
                        // of the right side is dropped, giving the new name "b".
                        clazz = new ClassMapping(left, right.substring(0, right.length() - ":".length()));
                        classes.add(clazz);
                        continue;
                    }

                    // Member lines that come before any class line are silently ignored because
                    // clazz is still null.
                    if (line.contains("(")) {
                        if (clazz != null) {
                            int bracketIndex = left.indexOf('(');
                            // The name runs from the first space, after the return type, to '('.
                            // For "    void run(int,long) -> a", name is "run" and signature
                            // starts as "(int,long)".
                            String name = left.substring(left.indexOf(' ') + 1, bracketIndex);
                            if (name.contains(".")) continue; // skip qualified method names
                            String signature = left.substring(bracketIndex);
                            signature = StringUtils.split(signature, ':');
                            // Commas get a following space, so "(int,long)" becomes "(int, long)".
                            signature = StringUtils.replaceAll(signature, ",", ", ");
                            clazz.addMethod(name, signature, right);
                        }
                    } else {
                        if (clazz != null) {
                            // For "    int count -> c", the text after the type gives the field
                            // name "count".
                            String name = left.substring(left.indexOf(' ') + 1);
                            clazz.addField(name, right);
                        }
                    }
                }
            }
        }

        return ClassMapping.toArray(classes);
    }

}
