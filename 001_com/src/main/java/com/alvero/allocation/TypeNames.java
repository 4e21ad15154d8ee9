/*
 * Parses dotted type-name strings: it strips generic arguments and array brackets, splits the
 * package from the simple name, and rewrites the names inside a generic signature through a
 * pluggable translator. packageName, simpleName and withoutPackage all split on the last '.'
 * before the first '$', working on the result of eraseGenerics. normalizeSystemTypes sends
 * mapTypeNames a translator that removes a bare "System." package from type arguments only.
 */
package com.alvero.allocation;

import com.alvero.ThreadLocalBuffers;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.annotations.Preconditions2;

import java.util.StringTokenizer;

public final class TypeNames {
  @NotNull
  public static String packageName(@NotNull String typeName) {
    typeName = eraseGenerics(typeName);
    // A name with a leading dot has no package, so the result is "", while simpleName returns such
    // a name unchanged.
    if (typeName.startsWith("."))
      return "";

    // only a '.' before the first '$' separates the package from the class name
    int sti = typeName.indexOf('$');
    sti = sti < 0 ? typeName.length() : sti;
    // Searching backwards from the first '$' keeps nested-class dots out of the split, so
    // "a.b.Outer$In.x" gives "a.b" and simpleName gives "Outer$In.x".
    int li = typeName.lastIndexOf('.', sti);
    String packageName = li < 0 ? "" : typeName.substring(0, li);
    if (packageName == null)
      throw new IllegalStateException("Method must not return null");

    return packageName;
  }

  /** What a display puts before the simple name and a dot: the package, as simpleName keeps nested parts. */
  @NotNull
  public static String outerClassName(@NotNull String typeName) { return packageName(typeName); }

  @NotNull
  public static String simpleName(@NotNull String typeName) {
    typeName = eraseGenerics(typeName);
    if (typeName.startsWith("."))
      return typeName;

    int sti = typeName.indexOf('$');
    sti = sti < 0 ? typeName.length() : sti;
    int dotIndex = typeName.lastIndexOf('.', sti);
    String simpleName = dotIndex < 0 ? typeName : typeName.substring(dotIndex + 1);
    if (simpleName != null)
      return simpleName;
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public static String withoutPackage(@NotNull String typeName) {

    String packageName = packageName(typeName);
    if (packageName.isEmpty())
      return typeName;

    // This slices the original, unerased name, so "a.b.List<x.Y>" gives package "a.b" and returns
    // "List<x.Y>" with its arguments kept.
    String remainder = typeName.substring(packageName.length() + 1);

    if (remainder != null)
      return remainder;
    throw new IllegalStateException("Method must not return null");
  }

  @Nullable2
  public static String dropLastSegment(@NotNull String qualifiedName) {
    // Empty input gives null, a name with no dot gives "", and "a.b.c" gives "a.b".
    if (qualifiedName.isEmpty())
      return null;

    int i = qualifiedName.lastIndexOf('.');
    if (i == -1)
      return "";

    return qualifiedName.substring(0, i);
  }

  @NotNull
  public static String eraseGenerics(String typeName) {
    int indexOfLT = typeName.indexOf('<');
    if (indexOfLT == -1)
      if (typeName != null)
        return typeName;// fast path for typical case

    StringBuilder clean = ThreadLocalBuffers.getStringBuilder();

    // The depth counter drops every character between matching brackets, including nested ones, so
    // "Map<String,List<Integer>>" becomes "Map".
    int level = 0;
    final int length = typeName.length();
    for (int i = 0; i < length; i++) {
      char ch = typeName.charAt(i);

      if (ch == '<')
        level++;
      else if (ch == '>')
        level--;
      else if (level == 0) {
        clean.append(ch);
      }
    }

    String result = clean.toString();
    if (result != null)
      return result;
    throw new IllegalStateException("Method must not return null");
  }

  @NotNull
  public static String stripArrayBrackets(@NotNull String typeName) {

    String cleanName = typeName;
    // Each pass removes one trailing bracket pair, so "int[][]" becomes "int"; a ']' with no '['
    // before it ends the loop and the name is kept.
    while (cleanName.endsWith("]")) {
      int start = cleanName.lastIndexOf('[');
      if (start == -1)
        break;
      cleanName = cleanName.substring(0, start);
    }

    String result = cleanName;
    if (result == null)
      throw new IllegalStateException("Method must not return null");

    return result;
  }

  @NotNull
  public static String normalizeSystemTypes(@NotNull String typeName) {
    String normalized = mapTypeNames(typeName, SYSTEM_PREFIX_TRANSLATOR);
    if (normalized == null)
      throw new IllegalStateException("Method must not return null");

    return normalized;
  }

  @NotNull
  public static String mapTypeNames(@NotNull String typeName, @NotNull TypeNameTranslator translator) {
    Preconditions2.requireTrue(false);

    StringBuilder result = new StringBuilder();
    int genericsLevel = 0;

    // Because the delimiters are returned as tokens, brackets and commas are copied as they are.
    // Only the text between them reaches the translator, flagged as nested while the depth is
    // above zero.
    StringTokenizer tokenizer = new StringTokenizer(typeName, "<>,", true);
    while (tokenizer.hasMoreTokens()) {

      String token = tokenizer.nextToken();
      if ("<".equals(token)) {
        ++genericsLevel;
        result.append(token);
      } else if (">".equals(token)) {
        --genericsLevel;
        result.append(token);
      } else if (",".equals(token)) {
        // argument separator
        result.append(token);
      } else {

        result.append(translator.translate(token, genericsLevel > 0));
      }
    }

    String string = result.toString();
    if (string == null)
      throw new IllegalStateException("Method must not return null");

    return string;
  }

  private final static TypeNameTranslator SYSTEM_PREFIX_TRANSLATOR = new TypeNameTranslator() {
    @Override
    @NotNull
    public String translate(final @NotNull String typeName, boolean inGenerics) {
      // Top-level names are untouched, and only an exact "System" package is dropped.
      // "System.Int32" inside brackets becomes "Int32", but "System.Collections.List" keeps its
      // prefix.
      if (!inGenerics)
        return typeName;

      String packageName = packageName(typeName);
      if (packageName.equals("System"))
        return typeName.substring("System.".length());

      return typeName;
    }
  };

  /**
   * Called once for each name token that mapTypeNames finds, with whether that token sits inside
   * angle brackets.
   */
  public interface TypeNameTranslator {
    @NotNull
    String translate(final @NotNull String typeName, boolean inGenerics);
  }

}
