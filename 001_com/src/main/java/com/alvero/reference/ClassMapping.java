/*
 * Holds the name mapping for one class: its source and target names, plus tables that translate
 * field names, method names and line numbers. Mapping readers build an instance and fill it
 * through addField, addMethod and addLineMapping. ClassResolver then indexes the instances by both
 * class names and queries the tables through getMappedField, getMappedMethod and getMappedLine.
 * Field and method queries return null when nothing is stored, while line queries return the line
 * unchanged. Methods are keyed by an id built from signature and name, which parseMethodId splits
 * again.
 */
package com.alvero.reference;

import com.alvero.support.Pair;
import app.hash.IntIntMap;

import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ClassMapping {
    /**
     * Shared zero-length array, used as the starting value by a resolver that reads no mappings.
     */
    @NotNull
    public static final ClassMapping[] EMPTY = new ClassMapping[0];

    @NotNull
    private final String sourceName;

    @NotNull
    private final String targetName;

    /**
     * Keyed by a field's source name (the second argument of addFieldMapping) and valued by its
     * destination name.
     */
    @NotNull
    private final HashMap<String, String> fieldMappings;

    @NotNull
    private final IntIntMap lineMappings;

    /**
     * Keyed by the id from makeMethodId and valued by the method's destination name.
     */
    @NotNull
    private final HashMap<String, String> methodMappings;

    /**
     * Null arguments are rejected with an IllegalArgumentException naming the parameter's
     * position. Every method below that takes object arguments makes the same check, either
     * directly or through the method it forwards to.
     */
    public ClassMapping(@NotNull String sourceName, @NotNull String targetName) {
        if (sourceName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (targetName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        this.fieldMappings = new HashMap<>();
        this.lineMappings = new IntIntMap();
        this.methodMappings = new HashMap<>();
        this.sourceName = sourceName;
        this.targetName = targetName;
    }

    @NotNull
    public String getSourceName() {
        String name;
        if ((name = this.sourceName) == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return name;
        }
    }

    /** The readable (target) class name, which the source file mapping is keyed by. */
    @NotNull
    public String getName() { return getTargetName(); }

    @NotNull
    public String getTargetName() {
        String name;
        if ((name = this.targetName) == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return name;
        }
    }

    /**
     * A second call with the same source name replaces the earlier destination, as HashMap.put
     * does.
     */
    public void addFieldMapping(@NotNull String destinationName, @NotNull String sourceName) {
        if (destinationName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (sourceName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            this.fieldMappings.put(sourceName, destinationName);
        }
    }

    /**
     * Returns the live key set of the field table, so later additions show through it and removals
     * from it delete mappings.
     */
    @NotNull
    public Set<? extends String> getFieldKeys() {
        Set keys;
        if ((keys = this.fieldMappings.keySet()) == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return keys;
        }
    }

    /**
     * The keys are method ids in the form "signature;name".
     */
    @NotNull
    public Set<? extends String> getMethodKeys() {
        Set keys;
        if ((keys = this.methodMappings.keySet()) == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return keys;
        }
    }

    @Nullable
    public String getMappedField(@NotNull String fieldName) {
        if (fieldName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            return this.fieldMappings.get(fieldName);
        }
    }

    /**
     * The signature must begin with "(" and end with ")". "(I)" and "()" pass, while "(I)V" ends
     * in V and throws IllegalArgumentException before anything is stored.
     */
    public void addMethodMapping(@NotNull String destinationName, @NotNull String signature, @NotNull String sourceName) {
        if (destinationName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (signature == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (sourceName == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else if (signature.startsWith("(") && signature.endsWith(")")) {
            this.methodMappings.put(makeMethodId(sourceName, signature), destinationName);
        } else {
            throw new IllegalArgumentException("invalid signature: " + signature);
        }
    }

    /**
     * Finds a mapping only when both the name and the exact signature string match what
     * addMethodMapping stored; a mapping added for "(I)" is not found with "(J)".
     */
    @Nullable
    public String getMappedMethod(@NotNull String fullName, @NotNull String signature) {
        if (fullName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (signature == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            return this.methodMappings.get(makeMethodId(fullName, signature));
        }
    }

    // Stored keyed by the mapped line so that lookups translate it back to the original line.
    public void addLineMapping(int lineNumber, int mappedLineNumber) {
        this.lineMappings.put(mappedLineNumber, lineNumber);
    }

    /**
     * Example: after addLineMapping(10, 3), getMappedLine(3) returns 10 and getMappedLine(4)
     * returns 4, because lines without an entry come back unchanged.
     */
    public int getMappedLine(int line) {
        return this.lineMappings.containsKey(line) ? this.lineMappings.get(line) : line;
    }

    /**
     * Puts the signature first: makeMethodId("run", "(I)") gives "(I);run".
     */
    @NotNull
    public static String makeMethodId(@NotNull String methodName, @NotNull String methodSignature) {
        if (methodName == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (methodSignature == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            String methodId;
            if ((methodId = methodSignature + ";" + methodName) == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return methodId;
            }
        }
    }

    @NotNull
    public static Pair<String, String> parseMethodId(@NotNull String uniqueMethodId) {
        if (uniqueMethodId == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // Splits at the last semicolon, so any semicolon inside the signature stays in the
            // first half. "(I);run" yields the pair ("(I)", "run"), signature first and name
            // second. A string with no semicolon throws RuntimeException.
            int signatureEnd = uniqueMethodId.lastIndexOf((int)';');
            if (signatureEnd != -1) {
                return new Pair<>(uniqueMethodId.substring(0, signatureEnd), uniqueMethodId.substring(signatureEnd + 1));
            } else {
                throw new RuntimeException("Cannot parse; uniqueMethodId=" + uniqueMethodId);
            }
        }
    }

    /**
     * Copies the collection into a new array in its iteration order; an empty collection gives a
     * zero-length array.
     */
    @NotNull
    public static ClassMapping[] toArray(@NotNull Collection<ClassMapping> list) {
        if (list == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            ClassMapping[] result;
            if ((result = list.toArray(new ClassMapping[0])) == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return result;
            }
        }
    }

    /** The name the mapping readers use for addFieldMapping (original name, obfuscated name). */
    public void addField(@NotNull String destinationName, @NotNull String sourceName) { addFieldMapping(destinationName, sourceName); }

    /** The name the mapping readers use for addMethodMapping (original name, signature, obfuscated name). */
    public void addMethod(@NotNull String destinationName, @NotNull String signature, @NotNull String sourceName) { addMethodMapping(destinationName, signature, sourceName); }

    @NotNull
    public static ClassMapping[] fromList(@NotNull Collection<ClassMapping> list) { return toArray(list); }
}
