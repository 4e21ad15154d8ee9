/*
 * Builds class mappings from a directive-per-line file in three passes over the same lines. The
 * first pass fills packageRemaps from package, repackage and class lines. The second pass creates
 * one ClassMapping per class line, with the new name found by resolving the slash path through
 * packageRemaps. The third attaches fields and methods, creating an identity mapping for an owner
 * class that has no class line. readSrgMapping is the only entry point: it runs the constructor
 * and returns the collected mappings.
 */
package com.alvero.j.srg;

import com.alvero.support.FileUtils;
import com.alvero.config.ClassMapping;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.snapshot.MethodInfo;

import java.io.File;
import java.util.HashMap;
import lombok.SneakyThrows;

public final class SrgMapParser {
    @NotNull
    private final HashMap<String, ClassMapping> classesByName;
    @NotNull
    private final HashMap<String, String> packageRemaps;

    @SneakyThrows
    private SrgMapParser(@NotNull File file) {
        packageRemaps = new HashMap<>();
        classesByName = new HashMap<>();
        String[] lines = FileUtils.readFileLines(file);
        for (String line : lines) {
            if (line.startsWith(".package_map ")) {
                readPackageMap(line.substring(".package_map ".length()));
            } else if (line.startsWith(".repackage_map ")) {
                readRepackageMap(line.substring(".repackage_map ".length()));
            } else if (line.startsWith(".class_map ")) {
                // Class lines go through readPackageMap on purpose, so a class's new name is
                // stored like a package rename.
                readPackageMap(line.substring(".class_map ".length()));
            }
        }

        for (String line : lines) {
            if (line.startsWith(".class_map ")) {
                // Lines with no space after the directive have no first token and are skipped.
                String obfClassName = firstToken(line.substring(".class_map ".length()));
                if (obfClassName != null) {
                    // With ".repackage_map a/b x" and ".class_map a/b/C D", the remapped path is
                    // "/x/D", so the result is "x.D" once the leading dot is stripped.
                    ClassMapping classMapping = new ClassMapping(obfClassName.replace('/', '.'),
                        stripLeadingDots(remapClassName(obfClassName).replace('/', '.'))
                    );
                    classesByName.put(classMapping.getObfuscatedName(), classMapping);
                }
            }
        }

        // Members are added once every class mapping exists, whatever the line order.
        for (String line : lines) {
            if (line.startsWith(".field_map ")) {
                // The owning class is the first token up to its last slash: "a/B/f g" resolves to
                // class "a.B".
                ClassMapping classMapping = findOrCreateClass(line.substring(".field_map ".length()));
                if (classMapping != null) {
                    addFieldMapping(line.substring(".field_map ".length()), classMapping);
                }
            } else if (line.startsWith(".method_map ")) {
                String mapping = line.substring(".method_map ".length());
                ClassMapping classMapping = findOrCreateClass(mapping);
                if (classMapping != null) {
                    addMethodMapping(mapping, classMapping);
                }
            }
        }
    }

    @Nullable
    private ClassMapping findOrCreateClass(@NotNull String oldFullMember) {
        String className = packageOfClass(oldFullMember);
        if (className == null) {
            return null;
        }
        // The key is already dotted, so a class with members but no class line gets a mapping
        // whose new name equals its old name.
        return classesByName.computeIfAbsent(className, key -> new ClassMapping(key, key));
    }

    public static ClassMapping[] readSrgMapping(@NotNull File file) {
        // HashMap values come out in no defined order.
        return ClassMapping.toArray(new SrgMapParser(file).classesByName.values());
    }

    private String remapClassName(@NotNull String name) {
        // The last '$' or '/' splits off the final segment, so inner classes like "a/B$C" are
        // remapped segment by segment.
        int i = Math.max(name.lastIndexOf('$'), name.lastIndexOf('/'));
        String replacement = packageRemaps.get(name);
        // Only a name that itself has an entry is rewritten, so an unmapped class keeps its whole
        // path even if its package was remapped.
        if (replacement == null) {
            return name;
        }
        if (i == -1) {
            return replacement;
        }
        // The prefix is resolved recursively and the original separator is kept, so "a/B$C"
        // becomes remap("a/B") + "$" + replacement.
        return remapClassName(name.substring(0, i)) + name.charAt(i) + replacement;
    }

    @NotNull
    private static String stripLeadingDots(String s) {
        // Empty replacements from readRepackageMap leave leading separators, which are dots at
        // this point; for example ".x.D" becomes "x.D".
        while (s.startsWith(".")) {
            s = s.substring(1);
        }
        return s;
    }

    private void readPackageMap(@NotNull String map) {
        int space = map.indexOf(' ');
        // A line with no space carries no target and is ignored.
        if (space == -1) {
            return;
        }

        String from = map.substring(0, space);
        String to = map.substring(space + 1);

        packageRemaps.put(from, to);
    }

    private void readRepackageMap(@NotNull String map) {
        int space = map.indexOf(' ');
        if (space == -1) {
            return;
        }

        String from = map.substring(0, space);
        String to = map.substring(space + 1);

        int i = 0;
        // For "a/b x", the prefix "a" before each slash is mapped to the empty string, so the
        // outer segments vanish when a class path is resolved.
        while ((i = map.indexOf('/', i)) != -1) {
            packageRemaps.put(map.substring(0, i), "");
            i++;
        }

        packageRemaps.put(from, to);
    }

    @Nullable
    private static String firstToken(@NotNull String oldFullMember) {
        // Returns the text before the first space, or null when there is no space.
        int key = oldFullMember.indexOf(' ');
        if (key == -1) {
            return null;
        }
        return oldFullMember.substring(0, key);
    }

    @Nullable
    private static String packageOfClass(@NotNull String oldFullMember) {
        String key = firstToken(oldFullMember);
        if (key == null) {
            return null;
        }

        int slash = key.lastIndexOf('/');
        // A first token without a slash has no owner class, so its member line is skipped.
        if (slash == -1) {
            return null;
        }
        return oldFullMember.substring(0, slash).replace('/', '.');
    }

    private static void addFieldMapping(@NotNull String line, @NotNull ClassMapping classMapping) {
        int firstSpaceIndex = line.indexOf(' ');
        if (firstSpaceIndex == -1) {
            return;
        }
        String oldFullName = line.substring(0, firstSpaceIndex);
        String newName = line.substring(firstSpaceIndex + 1);
        // For "a/B/f g", the field name is "f" and the new name is "g"; a name without a slash is
        // ignored.
        int fieldStart = oldFullName.lastIndexOf('/');
        if (fieldStart == -1) {
            return;
        }
        String fieldName = oldFullName.substring(fieldStart + 1);
        classMapping.mapField(fieldName, newName);
    }

    private static void addMethodMapping(@NotNull String line, @NotNull ClassMapping classMapping) {
        // For "a/B/m (I)V n", splitting at the last space gives the new name "n", and the first
        // space then separates "a/B/m" from the descriptor "(I)V".
        int secondSpaceIndex = line.lastIndexOf(' ');
        if (secondSpaceIndex == -1) {
            return;
        }
        String left = line.substring(0, secondSpaceIndex);
        String newName = line.substring(secondSpaceIndex + 1);

        int firstSpaceIndex = left.indexOf(' ');
        if (firstSpaceIndex == -1) {
            return;
        }
        String fullOldName = left.substring(0, firstSpaceIndex);
        int methodStart = fullOldName.lastIndexOf('/');
        if (methodStart == -1) {
            return;
        }
        String oldName = fullOldName.substring(methodStart + 1);
        String oldArgs = left.substring(firstSpaceIndex + 1);
        String args;
        try {
            // A descriptor that toReadableSignature rejects with IllegalArgumentException makes
            // the method be skipped silently rather than failing the read.
            args = MethodInfo.toReadableSignature(oldArgs, true);
        } catch (IllegalArgumentException e) {
            return;
        }
        classMapping.mapMethod(oldName, args, newName);
    }
}
