/*
 * Translates type, member and local names and line numbers through a mapping file whose format
 * follows the MappingSource type. The constructor reads the file once with the matching parser and
 * indexes the resulting ClassMapping objects by both names; ALLATORI and ZKM may also yield a
 * local-name remapper, and MCP yields one flat name table instead. Type, field, method, line and
 * descriptor lookups then read these tables and return their input when nothing matches, while
 * create hands out the pass-through IDENTITY instance for type NONE.
 */
package com.alvero.config;

import com.alvero.allocation.TypeNames;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;
import com.alvero.ag.log.Logger2;
import com.alvero.mapping.xml.MappingXmlReader;
import com.alvero.j.dotfuscator.DotfuscatorMapParser;
import com.alvero.j.mcp.McpMapParser;
import com.alvero.j.proguard.ProguardMapParser;
import com.alvero.j.srg.SrgMapParser;
import com.alvero.mapping.xml2.XmlMappingReader;
import com.alvero.mapping.text.TextMappingReader;
import com.alvero.snapshot.ClassLoadingTracker;
import com.alvero.graph.SignatureParser;
import com.alvero.support.Strings;
import com.alvero.support.TimerHolder;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Set;

public class ObfuscationMapper {
  /**
   * Returned by create for type NONE; its overrides hand every name back unchanged.
   */
  public static final @NotNull ObfuscationMapper IDENTITY = new IdentityMapper();

  private final @NotNull MappingSource config;
  private final @NotNull HashMap<String, ClassMapping> classesByObfuscatedName = new HashMap<>();
  private final @NotNull HashMap<String, ClassMapping> classesByOriginalName = new HashMap<>();
  private final @Nullable2 NameMapper remapper;
  /**
   * Non-null only for MCP; mapFieldName and mapMethodName then consult this single table and
   * ignore the class name and signature.
   */
  private @Nullable2 FieldNameMapping mcpMapping;
  /**
   * Handed to TypeNames.mapTypeNames for Dotfuscator names so that lookups go through
   * lookupClassName; the name kind argument is ignored.
   */
  private final TypeNames.TypeNameTranslator translator = (name, nameKind) -> lookupClassName(name);

  public static @NotNull ObfuscationMapper create(@NotNull MappingSource config) {
    return config.getType() == DeobfuscatorType.NONE ? IDENTITY : new ObfuscationMapper(config);
  }

  private ObfuscationMapper(@NotNull MappingSource config) {
    this.config = config;

    // Stays empty for MCP, for an unknown type, or when a reader throws, so both class indexes are
    // then empty.
    ClassMapping[] precollected = ClassMapping.EMPTY_ARRAY;

    // ALLATORI and ZKM readers receive this holder; whatever it holds afterwards becomes remapper.
    TimerHolder<NameMapper> debugInfoRemapperHolder = new TimerHolder<>();
    DeobfuscatorType type = this.config.getType();
    if (type != DeobfuscatorType.NONE) {
      try {
        File file = Preconditions2.requireNonNull(this.config.getFile());
        switch (type) {
          case PROGUARD: {
            precollected = ProguardMapParser.readProguardMapping(file);
            break;
          }
          case YGUARD: {
            precollected = XmlMappingReader.readMapping(file);
            break;
          }
          case ALLATORI: {
            precollected = MappingXmlReader.parse(file, debugInfoRemapperHolder);
            break;
          }
          case ZKM: {
            precollected = TextMappingReader.loadMappings(file, debugInfoRemapperHolder);
            break;
          }
          case RETRO_GUARD: {
            precollected = SrgMapParser.readSrgMapping(file);
            break;
          }
          // precollected stays empty here, so type names and line numbers pass through unchanged.
          case MCP: {
            mcpMapping = McpMapParser.readMcpMapping(file);
            break;
          }
          case DOTFUSCATOR: {
            precollected = DotfuscatorMapParser.readMapping(file);
            break;
          }
          default:
            Logger2.error(new Exception("Unknown obfuscator type: " + type));
        }
      } catch (IOException e) {
        // TextMappingReader declares it.
        Logger2.error(e);
      } catch (Exception e) {
        // The readers throw IOException undeclared; anything else is passed on unchanged.
        if (!(e instanceof IOException)) throw e;
        // A read failure is logged rather than thrown, so the mapper is still built, with empty
        // tables.
        Logger2.error(e);
      }
    }

    // When two mappings share a name, the later one replaces the earlier in that index.
    for (ClassMapping classMapping : precollected) {
      classesByObfuscatedName.put(classMapping.getObfuscatedName(), classMapping);
      classesByOriginalName.put(classMapping.getOriginalName(), classMapping);
    }
    remapper = debugInfoRemapperHolder.get();
  }

  public @NotNull MappingSource getConfig() {
    return config;
  }

  public @NotNull MappingSource getMappingSource() { return getConfig(); }

  /** A class-name symbol of a snapshot's name table (NameRecord) under its mapped name. */
  public @NotNull String demangle(@NotNull String symbol) { return mapTypeName(symbol); }

  /** mapFieldName/mapMethodName under the names the heap value renderers call. */
  public final @NotNull String formatField(@NotNull String className, @NotNull String fieldName) { return mapFieldName(className, fieldName); }

  public final @NotNull String formatMethod(@NotNull String className, @NotNull String signature, @NotNull String methodName) { return mapMethodName(className, signature, methodName); }

  /** A string value of an event column, deobfuscated where it names a class (ae/calltree/EventTreePanel). Guess: = mapTypeName. */
  public final @NotNull String getAgentOptions(@NotNull String value) { return mapTypeName(value); }

  /**
   * Maps the class part of a type name, keeping array brackets and lambda suffixes.
   */
  public @NotNull String mapTypeName(@NotNull String typeName) {
    // Only the part before the first '[' or before a positive lambda-suffix index is mapped, and
    // the rest is appended, so "a[][]" becomes mapClassName("a") + "[][]"; array types never reach
    // the lambda-suffix search.
    final String className;
    int squareBracket = typeName.indexOf('[');
    if (squareBracket != -1) {
      className = mapClassName(typeName.substring(0, squareBracket)) + typeName.substring(squareBracket);
    } else {
      int lambdaSuffix = ClassLoadingTracker.findLambdaSuffix(typeName);
      if (lambdaSuffix > 0) {
        className = mapClassName(typeName.substring(0, lambdaSuffix)) + typeName.substring(lambdaSuffix);
      } else {
        className = mapClassName(typeName);
      }
    }

    return className;
  }

  private @NotNull String mapClassName(@NotNull String typeName) {
    // Dotfuscator names go through TypeNames.mapTypeNames with translator; other formats look the
    // whole name up at once.
    if (config.getType() == DeobfuscatorType.DOTFUSCATOR) {
      return TypeNames.mapTypeNames(typeName, translator);
    } else {
      return lookupClassName(typeName);
    }
  }

  private @NotNull String lookupClassName(@NotNull String className) {
    ClassMapping mapping = classesByOriginalName.get(className);
    return mapping == null ? className : mapping.getObfuscatedName();
  }

  /**
   * @return original name if present, otherwise {@code fieldName}
   */
  public @NotNull String mapFieldName(@NotNull String className, @NotNull String fieldName) {
    String mappedFieldName;

    String djvmEncodedClassName;
    if (config.getType() == DeobfuscatorType.DOTFUSCATOR) {
      // Dotfuscator class keys have their generics erased before the lookup below.
      djvmEncodedClassName = TypeNames.eraseGenerics(className);
    } else {
      djvmEncodedClassName = className;
    }

    if (mcpMapping != null) {
      mappedFieldName = mcpMapping.mapFieldName(fieldName);
    } else {
      ClassMapping classMapping = classesByObfuscatedName.get(djvmEncodedClassName);
      if (classMapping == null) {
        mappedFieldName = fieldName;
      } else {
        mappedFieldName = classMapping.getMappedField(fieldName);
        if (mappedFieldName == null) {
          mappedFieldName = fieldName;
        }
      }
    }

    return mappedFieldName;
  }

  /**
   * @return original name if present, otherwise {@code methodName}
   */
  public @NotNull String mapMethodName(@NotNull String className, @NotNull String signature, @NotNull String methodName) {
    String name;
    if (mcpMapping != null) {
      name = mcpMapping.mapFieldName(methodName);
    } else {
      ClassMapping mapping = classesByObfuscatedName.get(className);
      if (mapping == null) {
        name = methodName;
      } else {
        // The key is built by ClassMapping.uniqueMethodId, so signature must equal the descriptor
        // stored by mapMethod, parentheses included.
        String mappedMethod = mapping.getMappedMethod(methodName, signature);
        if (mappedMethod == null) {
          name = methodName;
        } else {
          name = mappedMethod;
        }
      }
    }
    return name;
  }

  public @Nullable2 String mapLocalName(@Nullable2 String signature, @Nullable2 String name) {
    // Returns the remapper's result when it is non-empty; otherwise the fallback is signature, not
    // name.
    if (remapper != null) {
      String mapped = remapper.map(signature, name);
      if (!Strings.isEmpty(mapped)) {
        return mapped;
      }
    }
    return signature;
  }

  public int mapLineNumber(@NotNull String className, int line) {
    ClassMapping mapping = classesByObfuscatedName.get(className);
    // Unknown classes keep the line; known ones go to ClassMapping.getOriginalLine, which also
    // falls back to the given line.
    return mapping == null ? line : mapping.getOriginalLine(line);
  }

  public @NotNull Set<? extends String> getClassNames() {
    return classesByOriginalName.keySet();
  }

  public @NotNull Set<? extends String> getFieldNames(@NotNull String className) {
    // className must be an original name present in the index, or requireNonNull fails; in MCP
    // mode the index is empty.
    return Preconditions2.requireNonNull(classesByOriginalName.get(className)).getFieldNames();
  }

  public @NotNull Set<? extends String> getMethodNames(@NotNull String className) {
    return Preconditions2.requireNonNull(classesByOriginalName.get(className)).getMethodIds();
  }

  /**
   * @return mapped parameter types, comma-separated, in parentheses
   */
  public @NotNull String mapMethodDescriptor(@NotNull String djvmSignature) {
    // If SignatureParser reports types that map to "x[]" and "y", the result is "(x[], y)"; when
    // no types are reported, the result is "()".
    Preconditions2.requireTrue(djvmSignature.startsWith("("));
    Preconditions2.requireTrue(djvmSignature.endsWith(")"));

    StringBuilder resultBuilder = new StringBuilder(djvmSignature.length());
    resultBuilder.append('(');
    new SignatureParser() {
      @Override public void onParameterType(@NotNull String djvmType) {
        // Before the first type the builder holds only "(", so ", " goes before each later type.
        if (resultBuilder.length() > 1) {
          resultBuilder.append(", ");
        }
        resultBuilder.append(ObfuscationMapper.this.mapTypeName(djvmType));
      }
    }.splitParameterTypes(djvmSignature);
    resultBuilder.append(')');

    return resultBuilder.toString();
  }

  /** Returns all names unchanged; used as {@link ObfuscationMapper#IDENTITY}. */
  private static class IdentityMapper extends ObfuscationMapper {
    public IdentityMapper() {
      super(MappingSource.EMPTY);
    }

    @Override public @NotNull String mapTypeName(@NotNull String typeNameOrig) {
      return typeNameOrig;
    }

    @Override public @NotNull String mapFieldName(@NotNull String classNameOrig, @NotNull String fieldName) {
      return fieldName;
    }

    @Override public @NotNull String mapMethodName(@NotNull String clazzOrig, @NotNull String methodDesc, @NotNull String methodName) {
      return methodName;
    }

    @Override public @Nullable2 String mapLocalName(@Nullable2 String signature, @Nullable2 String name) {
      return signature;
    }

    @Override public int mapLineNumber(@NotNull String clazzOrig, int line) {
      return line;
    }

    @Override public @NotNull String mapMethodDescriptor(@NotNull String djvmSignature) {
      // Keeps the base method's checks but returns the input as is, without the ", " separators
      // the base method inserts.
      Preconditions2.requireTrue(djvmSignature.startsWith("("));
      Preconditions2.requireTrue(djvmSignature.endsWith(")"));

      return djvmSignature;
    }
  }
}
