/*
 * Builds class renaming tables from a line-based map file whose entries start with ".package_map",
 * ".repackage_map", ".class_map", ".field_map" or ".method_map". The constructor reads all lines
 * and makes three passes: it first collects package and class renames, then builds one
 * ClassMapping per class line with its new name resolved through those renames, and finally
 * attaches field and method renames to their owning classes. parse is the only entry point and
 * returns the collected class mappings.
 */
package com.alvero.i.classmap;

import com.alvero.support.FileUtils;
import com.alvero.graph.Method;
import com.alvero.reference.ClassMapping;

import java.io.File;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import lombok.SneakyThrows;

public final class ClassMapParser {
    @NotNull
    private final HashMap<String, String> packageMappings;
    @NotNull
    private final HashMap<String, ClassMapping> classMappings;

    @SneakyThrows
    private ClassMapParser(@NotNull File mapFile) {
        if (mapFile == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        packageMappings = new HashMap<>();
        classMappings = new HashMap<>();

        // The three passes must run in this order: remapClassName needs every package and class
        // rename before any class is built, and classFor must find the built classes before
        // members are attached.
        String[] lines = FileUtils.readLines(mapFile);

        // Add package mappings

        for(String line: lines) {
            if (line.startsWith(".package_map ")) {
                addPackageMapping(line.substring(".package_map ".length()));
            } else if (line.startsWith(".repackage_map ")) {
                addRepackageMapping(line.substring(".repackage_map ".length()));
            } else if (line.startsWith(".class_map ")) {
                // A class rename is also stored as a package mapping so that remapClassName can
                // substitute it when it walks the enclosing names of an inner class.
                addPackageMapping(line.substring(".class_map ".length()));
            }
        }

        // Build class mapping with master package remapping

        for(String line: lines) {
            if (line.startsWith(".class_map ")) {
                String classSourceName = firstToken(line.substring(".class_map ".length()));
                // A class line with no space after its source name gives null and is skipped.
                if (classSourceName != null) {
                    ClassMapping classMapping = new ClassMapping(classSourceName.replace('/', '.'),
                            stripLeadingDots(remapClassName(classSourceName).replace('/', '.')));

                    classMappings.put(classMapping.getSourceName(), classMapping);
                }
            }
        }

        // Add field and method mappings once every class mapping exists

        for(String line: lines) {
            if (line.startsWith(".field_map ")) {
                ClassMapping clazz = classFor(line.substring(".field_map ".length()));
                if (clazz != null) addFieldMapping(line.substring(".field_map ".length()), clazz);
            } else if (line.startsWith(".method_map ")) {
                String signature = line.substring(".method_map ".length());
                ClassMapping clazz = classFor(signature);
                if (clazz != null) addMethodMapping(signature, clazz);
            }
        }
    }

    @Nullable
    private ClassMapping classFor(@NotNull String signature) {
        if (signature == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        String className = packageOf(signature);
        if (className == null) return null;

        // If a member's owner has no class line, an identity mapping is created and registered, so
        // its fields and methods are still returned by parse.
        return classMappings.computeIfAbsent(className, sourceName -> new ClassMapping(sourceName, sourceName));
    }

    public static ClassMapping[] parse(@NotNull File mapFile) {
        if (mapFile == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        ClassMapParser parser = new ClassMapParser(mapFile);
        return ClassMapping.toArray(parser.classMappings.values());
    }

    private String remapClassName(@NotNull String name) {
        if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // Example: with mappings "a/B" -> "Outer" and "a/B$C" -> "In", the name "a/B$C" splits at
        // '$'. "a/B" becomes "a/Outer" because "a" has no entry, so the result is "a/Outer$In". A
        // name with no entry of its own is returned unchanged, and its enclosing names are then
        // not remapped.
        int lastSeparator = Math.max(name.lastIndexOf('$'), name.lastIndexOf('/'));
        String packageMaster = packageMappings.get(name);
        if (packageMaster == null) {
            // Do not remap this class name further
            return name;
        }
        if (lastSeparator == -1) {
            // This class is a top-level class, just return the mapping
            return packageMaster;
        }
        // This class is inner and top-level class should be remapped to package master
        String topLevelName = name.substring(0, lastSeparator);
        // Do recursive remapping for the enclosing name
        String remappedToplevelName = remapClassName(topLevelName);
        // The original separator, '/' or '$', is kept so that package and inner-class boundaries
        // survive the rewrite.
        char whoFollows = name.charAt(lastSeparator);
        return remappedToplevelName + whoFollows + packageMaster;
    }

    @NotNull
    private static String stripLeadingDots(String name) {
        // An intermediate repackage root maps to "", so a remapped name can start with a
        // separator, for example "/X", which becomes ".X" after the slash replacement. The loop
        // strips those leading dots.
        while(name.startsWith(".")) {
            name = name.substring(1);
        }

        return name;
    }

    private void addPackageMapping(@NotNull String line) {
        if (line == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        int spaceIndex = line.indexOf(' ');
        if (spaceIndex == -1) return;

        String sourceName = line.substring(0, spaceIndex);
        String mappingName = line.substring(spaceIndex + 1);
        packageMappings.put(sourceName, mappingName);
    }

    private void addRepackageMapping(@NotNull String line) {
        if (line == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        int spaceIndex = line.indexOf(' ');
        if (spaceIndex == -1) return;

        String sourcePackageRoot = line.substring(0, spaceIndex);
        String masterPackageRoot = line.substring(spaceIndex + 1);

        // Mark intermediate package roots as non-final

        int dotIndex = 0;
        while((dotIndex = line.indexOf('/', dotIndex)) != -1) {
            packageMappings.put(line.substring(0, dotIndex), "");
            dotIndex++;
        }

        // Add final package suffix

        packageMappings.put(sourcePackageRoot, masterPackageRoot);
    }

    @Nullable
    private static String firstToken(@NotNull String line) {
        if (line == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        int index = line.indexOf(' ');
        if (index == -1) return null;

        return line.substring(0, index);
    }

    @Nullable
    private static String packageOf(@NotNull String line) {
        if (line == null) throw new IllegalArgumentException("Parameter 1 must not be null");

        // Example: "a/B/count c" gives the token "a/B/count", and the prefix before its last '/'
        // gives the owner class "a.B".
        String fieldSourceSpec = firstToken(line); // com/example/Class/member
        if (fieldSourceSpec == null) return null;

        int lastDotIndex = fieldSourceSpec.lastIndexOf('/');
        if (lastDotIndex == -1) return null;

        return line.substring(0, lastDotIndex).replace('/', '.');
    }

    private static void addFieldMapping(@NotNull String line, @NotNull ClassMapping clazz) {
        if (line == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (clazz == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        int spaceIndex = line.indexOf(' ');
        if (spaceIndex == -1) return;

        String fieldSourceSpec = line.substring(0, spaceIndex); // com/example/Class/fieldName
        String fieldMapping = line.substring(spaceIndex + 1);

        int lastDotIndex = fieldSourceSpec.lastIndexOf('/');
        if (lastDotIndex == -1) return;

        String fieldName = fieldSourceSpec.substring(lastDotIndex + 1);
        clazz.addField(fieldName, fieldMapping);
    }

    private static void addMethodMapping(@NotNull String line, @NotNull ClassMapping clazz) {
        if (line == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (clazz == null) throw new IllegalArgumentException("Parameter 2 must not be null");

        // Example: for "a/B/run (I)V x", the text after the last space, "x", is the new name. The
        // text before the first space, "a/B/run", yields "run", and the text between the two,
        // "(I)V", is the signature.
        int obfuscatedNameSeparator = line.lastIndexOf(' ');
        if (obfuscatedNameSeparator == -1) return;

        String whichMethodItIs = line.substring(0, obfuscatedNameSeparator);
        String newObfuscatedName = line.substring(obfuscatedNameSeparator + 1);

        int returnTypeSeparator = whichMethodItIs.indexOf(' ');
        if (returnTypeSeparator == -1) return;

        String fullName = whichMethodItIs.substring(0, returnTypeSeparator);
        int dotIndex = fullName.lastIndexOf('/');
        if (dotIndex == -1) return;

        String originalName = fullName.substring(dotIndex + 1);
        String signature = whichMethodItIs.substring(returnTypeSeparator + 1);

        String formattedSignature;
        // Skip methods whose signature cannot be formatted
        try {
            // A signature that Method.formatSignature rejects with IllegalArgumentException drops
            // only this method; parsing continues.
            formattedSignature = Method.formatSignature(signature, true);
        } catch (IllegalArgumentException e) {
            return;
        }

        clazz.addMethod(originalName, formattedSignature, newObfuscatedName);
    }
}
