/*
 * Translates class, field, method, descriptor, source-file and line names using a mapping file
 * chosen by a FilterSpec. The constructor reads the file once, with the reader picked by the
 * kind's ordinal. It indexes the resulting ClassMapping objects two ways, by source name and by
 * target name, and afterwards the instance is only read. Class names are looked up by target name
 * and answered with the source name, while field, method and line lookups take the class by its
 * source name. A resolver for the NONE kind is the shared identity instance, whose overrides hand
 * every input back unchanged.
 */
package com.alvero.reference;

import com.alvero.alloc.TypeNames;
import com.alvero.graph.ClassLoaderIndex;
import com.alvero.graph.SignatureParser;
import com.alvero.i.classmap.ClassMapParser;
import com.alvero.i.mcp.McpMappingLoader;
import com.alvero.i.proguard.ProguardMappingParser;
import com.alvero.i.xmlmap.XmlMappingParser;
import com.alvero.mapping.MappingFileParser;
import com.alvero.reference.dotfuscator.DotfuscatorMapReader;
import com.alvero.reference.xmlmap.MappingXmlReader;
import com.alvero.util2.Checks;
import com.alvero.util2.FileFilterSelection;
import com.alvero.util2.log.Log;
import com.alvero.support.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ClassResolver {
    /**
     * Created during class initialization through the private constructor with FilterSpec.none,
     * which skips all file reading.
     */
    @NotNull
    public static final ClassResolver identity = new NoOpDeobfuscator();

    /** The resolver that maps nothing, under the names the snapshot tables use. */
    @NotNull
    public static final ClassResolver OBJECT = identity, EMPTY = identity;

    @NotNull
    private final FilterSpec settings;

    /**
     * Set only by the constructor, and only for the MCP kind. When present, it replaces the class
     * tables for field and method names.
     */
    @Nullable
    private NameMapping mcpMapping;

    /**
     * Keyed by each mapping's source name; used for fields, methods and line numbers.
     */
    @NotNull
    private final HashMap<String, ClassMapping> classMappings;

    /**
     * Keyed by each mapping's target name; used to map class names and to list classes and their
     * members.
     */
    @NotNull
    private final HashMap<String, ClassMapping> classMappingsByTarget;

    @Nullable
    private final NameMapper simpleMapping;

    /**
     * Hands each name to resolveOriginalClass and ignores its second argument.
     * TypeNames.rewriteNames receives it for the DOTFUSCATOR kind.
     */
    private final TypeNames.NameTranslator resolver;

    /**
     * An IOException from a reader is logged, not thrown, and leaves mappings as the empty array,
     * so the new resolver maps nothing. Any other exception from a reader propagates out of the
     * constructor.
     */
    private ClassResolver(@NotNull FilterSpec settings) {
        this.classMappings = new HashMap();
        this.classMappingsByTarget = new HashMap();
        this.resolver = (fullName, isPrimitive) -> this.resolveOriginalClass(fullName);
        if (settings == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            this.settings = settings;
            ClassMapping[] mappings = ClassMapping.EMPTY;

            // Parsers that produce a simple name mapper hand it back through this holder.
            FileFilterSelection simpleMappingHolder = new FileFilterSelection();
            ObfuscatorKind type = this.settings.getType();
            if (type != ObfuscatorKind.NONE) {
                try {
                    if (false) {
                        throw (IOException)null;
                    }

                    // Every kind other than NONE needs a file; FilterSpec's constructor already
                    // sends a missing one to Checks.fail.
                    File file = this.settings.getFile();
                    if (file == null) {
                        Checks.fail();
                    }

                    switch (type.ordinal()) {
                        case 1:
                            // Only the readers in cases 1 and 7 receive simpleMappingHolder, so
                            // only they can supply the simple name mapper.
                            mappings = MappingXmlReader.read(file, simpleMappingHolder);
                            break;
                        case 2:
                            mappings = DotfuscatorMapReader.parse(file);
                            break;
                        case 3:
                            // MCP fills mcpMapping and leaves mappings empty, so for this kind
                            // class names and line numbers pass through unchanged.
                            this.mcpMapping = McpMappingLoader.readMcpMapping(file);
                            break;
                        case 4:
                            mappings = ProguardMappingParser.parse(file);
                            break;
                        case 5:
                            mappings = ClassMapParser.parse(file);
                            break;
                        case 6:
                            mappings = XmlMappingParser.parse(file);
                            break;
                        case 7:
                            mappings = MappingFileParser.readMapping(file, simpleMappingHolder);
                            break;
                        default:
                            Log.logError(new Exception("Unknown obfuscator type: " + type));
                    }
                } catch (IOException e) {
                    Log.logError(e);
                }
            }

            // Each mapping is stored under both names. When two mappings share a source or target
            // name, the later one replaces the earlier in that map.
            for (ClassMapping m : mappings) {
                this.classMappings.put(m.getSourceName(), m);
                this.classMappingsByTarget.put(m.getTargetName(), m);
            }

            this.simpleMapping = (NameMapper) simpleMappingHolder.get();
        }
    }

    @NotNull
    public static ClassResolver create(@NotNull FilterSpec settings) {
        if (settings == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // NONE never reaches the constructor here: every such request gets the one shared
            // identity instance.
            return settings.getType() == ObfuscatorKind.NONE ? identity : new ClassResolver(settings);
        }
    }

    @NotNull
    public static ClassResolver resolve(@NotNull FilterSpec settings) { return create(settings); }

    /** What two resolvers are compared by: the settings they were built from. */
    @NotNull
    public FilterSpec getId() { return getSettings(); }

    /** The source file name recorded for a class, mapped through the source file mapper if any. */
    @Nullable
    public String resolve(@Nullable String sourceFileName, @Nullable String className) { return mapSimpleName(sourceFileName, className); }

    /**
     * mapLine forwards to mapLineNumber, and formatField and formatMethod forward through mapField
     * and mapMethod to the overridable map methods, so on the identity instance all three return
     * their inputs.
     */
    public int mapLine(@NotNull String className, int line) { return mapLineNumber(className, line); }

    @NotNull
    public String formatField(@NotNull String className, @NotNull String fieldName) { return mapField(className, fieldName); }

    @NotNull
    public String formatMethod(@NotNull String className, @NotNull String methodSignature, @NotNull String methodName) { return mapMethod(className, methodSignature, methodName); }

    @NotNull
    public FilterSpec getSettings() {
        FilterSpec result;
        if ((result = this.settings) == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return result;
        }
    }

    /** An event string column's value, read as a class name; unmapped text stays as it is. */
    @NotNull
    public String convert(@NotNull String text) { return text.isEmpty() ? text : mapClassName(text); }

    /**
     * Only the element class of an array name is mapped: "a.B[][]" becomes resolveClassName("a.B")
     * + "[][]". Otherwise, a positive index from ClassLoaderIndex.lambdaSuffixIndex splits off a
     * suffix that is kept as written, and an index of 0 or below maps the whole name. The '[' test
     * comes first, so in a name with both, everything from the '[' on is kept.
     */
    @NotNull
    public String mapClassName(@NotNull String className) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            int arrayIndex = className.indexOf((int)'[');
            if (arrayIndex != -1) {
                String mappedClass;
                if ((mappedClass = this.resolveClassName(className.substring(0, arrayIndex)) + className.substring(arrayIndex)) != null) {
                    return mappedClass;
                }
            } else {
                int index = ClassLoaderIndex.lambdaSuffixIndex(className);
                if (index > 0) {
                    String mappedClass;
                    if ((mappedClass = this.resolveClassName(className.substring(0, index)) + className.substring(index)) != null) {
                        return mappedClass;
                    }
                } else {
                    String mappedClass;
                    if ((mappedClass = this.resolveClassName(className)) != null) {
                        return mappedClass;
                    }
                }
            }

            throw new IllegalStateException("Method must not return null");
        }
    }

    @NotNull
    private String resolveClassName(@NotNull String className) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (this.settings.getType() == ObfuscatorKind.DOTFUSCATOR) {
            String resolvedName;
            if ((resolvedName = TypeNames.rewriteNames(className, this.resolver)) != null) {
                return resolvedName;
            }
        } else {
            String resolvedName;
            if ((resolvedName = this.resolveOriginalClass(className)) != null) {
                return resolvedName;
            }
        }

        throw new IllegalStateException("Method must not return null");
    }

    @NotNull
    private String resolveOriginalClass(@NotNull String className) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            // Lookup is by target name and the answer is the source name; a name with no mapping
            // is returned as given.
            ClassMapping mapping = this.classMappingsByTarget.get(className);
            String name = mapping == null ? className : mapping.getSourceName();
            if (name == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return name;
            }
        }
    }

    @NotNull
    public String mapFieldName(@NotNull String className, @NotNull String fieldName) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (fieldName == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else {
            // Only DOTFUSCATOR passes the class name through TypeNames.stripTypeArguments before
            // the lookup.
            String cleanedClassName = this.settings.getType() != ObfuscatorKind.DOTFUSCATOR ? className : TypeNames.stripTypeArguments(className);
            // With an MCP mapping present, the class is ignored and the field is mapped by its
            // name alone.
            if (this.mcpMapping != null) {
                String mcpName;
                if ((mcpName = this.mcpMapping.mapName(fieldName)) != null) {
                    return mcpName;
                }
            } else {
                // classMappings is keyed by source name, so className must be in the form
                // mapClassName returns, not the form it takes.
                ClassMapping mapping = this.classMappings.get(cleanedClassName);
                if (mapping == null) {
                    if (fieldName != null) {
                        return fieldName;
                    }
                } else {
                    // The field table is keyed by the field's source name; with no entry, the
                    // field name is returned unchanged.
                    String newName = mapping.getMappedField(fieldName);
                    if (newName == null) {
                        if (fieldName != null) {
                            return fieldName;
                        }
                    } else if (newName != null) {
                        return newName;
                    }
                }
            }

            throw new IllegalStateException("Method must not return null");
        }
    }

    @NotNull
    public String mapMethodName(@NotNull String className, @NotNull String methodSignature, @NotNull String methodName) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else if (methodSignature == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        } else if (methodName == null) {
            throw new IllegalArgumentException("Parameter 3 must not be null");
        } else {
            // As with fields, an MCP mapping maps the method by name alone, ignoring class and
            // signature.
            if (this.mcpMapping != null) {
                String mcpName;
                if ((mcpName = this.mcpMapping.mapName(methodName)) != null) {
                    return mcpName;
                }
            } else {
                // Unlike mapFieldName, the class name is used as given for every kind and looked
                // up by source name.
                ClassMapping mapping = this.classMappings.get(className);
                if (mapping == null) {
                    if (methodName != null) {
                        return methodName;
                    }
                } else {
                    // Matches on name plus exact signature via ClassMapping.makeMethodId; an
                    // unmatched method keeps its name.
                    String newName = mapping.getMappedMethod(methodName, methodSignature);
                    if (newName == null) {
                        if (methodName != null) {
                            return methodName;
                        }
                    } else if (newName != null) {
                        return newName;
                    }
                }
            }

            throw new IllegalStateException("Method must not return null");
        }
    }

    /**
     * Consults the simple mapper only if a reader supplied one. A result that StringUtils.isEmpty
     * reports as empty falls back to the first argument, not the second.
     */
    @Nullable
    public String mapSimpleName(@Nullable String fullClassName, @Nullable String fullMemberName) {
        String mapped;
        return this.simpleMapping != null && !StringUtils.isEmpty(mapped = this.simpleMapping.map(fullClassName, fullMemberName)) ? mapped : fullClassName;
    }

    /**
     * Line tables are found by the class's source name; an unmapped class or line returns the line
     * unchanged.
     */
    public int mapLineNumber(@NotNull String className, int line) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            ClassMapping mapping = this.classMappings.get(className);
            return mapping == null ? line : mapping.getMappedLine(line);
        }
    }

    /**
     * Returns the target names as a live key-set view; these are the names getFieldNames and
     * getMethodNames accept.
     */
    @NotNull
    public Set<? extends String> getClassNames() {
        Set names;
        if ((names = this.classMappingsByTarget.keySet()) == null) {
            throw new IllegalStateException("Method must not return null");
        } else {
            return names;
        }
    }

    /**
     * Looks the class up by target name, unlike mapFieldName, and returns the field source names
     * from its table. A class with no mapping goes to Checks.fail, so callers take names from
     * getClassNames.
     */
    @NotNull
    public Set<? extends String> getFieldNames(@NotNull String className) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            ClassMapping mapping = this.classMappingsByTarget.get(className);
            if (mapping == null) {
                Checks.fail();
            }

            Set names;
            if ((names = mapping.getFieldKeys()) == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return names;
            }
        }
    }

    /**
     * Returns method ids of the form "signature;name"; ClassMapping.parseMethodId splits each back
     * into signature and name.
     */
    @NotNull
    public Set<? extends String> getMethodNames(@NotNull String className) {
        if (className == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        } else {
            ClassMapping mapping = this.classMappingsByTarget.get(className);
            if (mapping == null) {
                Checks.fail();
            }

            Set names = mapping.getMethodKeys();
            if (names == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return names;
            }
        }
    }

    /**
     * Rebuilds a descriptor with each type name mapped and the names joined by ", ". Both
     * parentheses are required; otherwise Checks.fail is called.
     */
    @NotNull
    public String mapMethodDescriptor(@NotNull String fullDescriptor) {
        if (fullDescriptor != null) {
            if (!fullDescriptor.startsWith("(")) {
                Checks.fail();
            }

            if (!fullDescriptor.endsWith(")")) {
                Checks.fail();
            }

            StringBuilder result = new StringBuilder(fullDescriptor.length());
            result.append('(');
            (new SignatureParser() {
                @Override
                public void add(@NotNull String typeName) {
                    if (typeName == null) {
                        throw new IllegalArgumentException("Parameter 1 must not be null");
                    } else {
                        // The builder starts as "(", so a length of 1 means no name has been
                        // written yet. Names X then Y give "(" + mapClassName(X) + ", " +
                        // mapClassName(Y) + ")", and if add is never called the result is "()".
                        if (result.length() > 1) {
                            result.append(", ");
                        }

                        result.append(ClassResolver.this.mapClassName(typeName));
                    }
                }
            }).parseSignature(fullDescriptor);
            result.append(')');
            String descriptor;
            if ((descriptor = result.toString()) == null) {
                throw new IllegalStateException("Method must not return null");
            } else {
                return descriptor;
            }
        } else {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    /**
     * These final methods delegate to the overridable map methods, so subclasses change behaviour
     * by overriding those, and these follow.
     */
    @NotNull
    public final String resolveClass(@NotNull String className) {
        return mapClassName(className);
    }

    @NotNull
    public final String mapField(@NotNull String className, @NotNull String fieldName) {
        return mapFieldName(className, fieldName);
    }

    @NotNull
    public final String mapMethod(@NotNull String className, @NotNull String methodSignature, @NotNull String methodName) {
        return mapMethodName(className, methodSignature, methodName);
    }

    @NotNull
    public final String resolveDescriptor(@NotNull String fullDescriptor) {
        return mapMethodDescriptor(fullDescriptor);
    }

    /**
     * Runs the base constructor with FilterSpec.none, so nothing is read and every table stays
     * empty. The overrides return their inputs unchanged. Inherited methods see empty maps, so
     * getClassNames is empty and getFieldNames or getMethodNames reach Checks.fail for any class.
     */
    private static class NoOpDeobfuscator extends ClassResolver {
        public NoOpDeobfuscator() {
            super(FilterSpec.none);
        }

        @Override
        @NotNull
        public String mapClassName(@NotNull String className) {
            if (className == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                String result;
                if ((result = className) == null) {
                    throw new IllegalStateException("Method must not return null");
                } else {
                    return result;
                }
            }
        }

        @Override
        @NotNull
        public String mapFieldName(@NotNull String className, @NotNull String fieldName) {
            if (className == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else if (fieldName == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            } else {
                String result;
                if ((result = fieldName) == null) {
                    throw new IllegalStateException("Method must not return null");
                } else {
                    return result;
                }
            }
        }

        @Override
        @NotNull
        public String mapMethodName(@NotNull String className, @NotNull String methodSignature, @NotNull String methodName) {
            if (className == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else if (methodSignature == null) {
                throw new IllegalArgumentException("Parameter 2 must not be null");
            } else if (methodName == null) {
                throw new IllegalArgumentException("Parameter 3 must not be null");
            } else {
                String result;
                if ((result = methodName) == null) {
                    throw new IllegalStateException("Method must not return null");
                } else {
                    return result;
                }
            }
        }

        /**
         * Returns the first argument because no simple mapper exists, the same fallback the base
         * class uses.
         */
        @Override
        @Nullable
        public String mapSimpleName(@Nullable String fullClassName, @Nullable String fullMemberName) {
            return fullClassName;
        }

        @Override
        public int mapLineNumber(@NotNull String className, int line) {
            if (className == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                return line;
            }
        }

        /**
         * Keeps the parenthesis checks, so a malformed descriptor is reported here as in the base
         * class, then returns the descriptor unchanged.
         */
        @Override
        @NotNull
        public String mapMethodDescriptor(@NotNull String fullDescriptor) {
            if (fullDescriptor == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            } else {
                if (!fullDescriptor.startsWith("(")) {
                    Checks.fail();
                }

                if (!fullDescriptor.endsWith(")")) {
                    Checks.fail();
                }

                String result;
                if ((result = fullDescriptor) == null) {
                    throw new IllegalStateException("Method must not return null");
                } else {
                    return result;
                }
            }
        }
    }
}
