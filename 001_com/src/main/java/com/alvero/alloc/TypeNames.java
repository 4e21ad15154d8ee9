/*
 * Splits Java-style type name strings into parts: package, simple name, nested name and enclosing
 * name, and also gives forms without type arguments or array brackets. Most helpers strip type
 * arguments first and take the last dot before the first '$' as the package boundary. rewriteNames
 * splits a generic name on angle brackets and commas and lets a NameTranslator rewrite each name;
 * withoutSystemPrefix uses it to drop a "System" package from type arguments only.
 */
package com.alvero.alloc;

import com.alvero.util2.Checks;
import com.alvero.ThreadLocalBuffers;

import java.util.StringTokenizer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeNames
{
  /**
   * Example: "java.util.Map$Entry<K,V>" strips to "java.util.Map$Entry"; the last dot before '$'
   * is at index 9, giving "java.util". A name starting with "." or with no dot gives "".
   */
  @NotNull
  public static String packageOf(@NotNull String className)
  {
    String n = stripTypeArguments(className);
    if (n.startsWith(".")) {
      return "";
    }
    int dollarIndex = n.indexOf('$');
    int dotIndex = n.lastIndexOf('.', dollarIndex < 0 ? n.length() : dollarIndex);
    String result = dotIndex < 0 ? "" : n.substring(0, dotIndex);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }return result;
  }

  /**
   * Same boundary as packageOf, keeping the rest: "java.util.Map$Entry<K,V>" gives "Map$Entry"; a
   * name starting with "." is returned whole after stripping.
   */
  @NotNull
  public static String simpleNameOf(@NotNull String className)
  {
    String n = stripTypeArguments(className);
    if (n.startsWith(".")) {
      return n;
    }
    int dollarIndex = n.indexOf('$');
    int dotIndex = n.lastIndexOf('.', dollarIndex < 0 ? n.length() : dollarIndex);
    String result = dotIndex < 0 ? n : n.substring(dotIndex + 1);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }return result;
  }

  /**
   * Cuts the package off the original string, so type arguments stay: "java.util.Map$Entry<K,V>"
   * gives "Map$Entry<K,V>".
   */
  @NotNull
  public static String nestedNameOf(@NotNull String className)
  {
    String p = packageOf(className);
    String result = p.isEmpty() ? className : className.substring(p.length() + 1);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }return result;
  }

  /**
   * Uses the last dot anywhere, without stripping type arguments or treating '$' specially:
   * "a.b.C" gives "a.b", "C" gives "", and "" gives null.
   */
  @Nullable
  public static String enclosingName(@NotNull String className)
  {
    if (className.isEmpty()) {
      return null;
    }

    int dotIndex = className.lastIndexOf('.');

    return dotIndex == -1 ? "" : className.substring(0, dotIndex);
  }

  /**
   * Keeps only characters at nesting depth 0, so "List<Map<K,V>>" becomes "List".
   */
  @NotNull
  public static String stripTypeArguments(String originalName) {
    if (originalName.indexOf('<') == -1) {
      if (originalName == null) {
        throw new IllegalStateException("Method must not return null");
      }return originalName;
    }

    StringBuilder buffer = ThreadLocalBuffers.getBuilder();

    int level = 0;

    for (int i = 0; i < originalName.length(); i++) {
      char c = originalName.charAt(i);
      if (c == '<') {
        level++;
      } else if (c == '>') {
        level--;
      }
      else if (level == 0) {
        buffer.append(c);
      }
    }
    String result = buffer.toString();
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }return result;
  }

  /**
   * Removes trailing bracket pairs one at a time, so "int[][]" becomes "int[]" then "int"; a
   * trailing ']' with no '[' before it ends the loop.
   */
  @NotNull
  public static String stripArrayBrackets(@NotNull String className)
  {
    String name = className;
    while (name.endsWith("]")) {
      int start = name.lastIndexOf('[');
      if (start == -1) {
        break;
      }
      name = name.substring(0, start);
    }
    String result = name;
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }return result;
  }


  @NotNull
  public static String withoutSystemPrefix(@NotNull String name)
  {
    String result = rewriteNames(name, systemPrefixRule);
    if (result == null) {
      throw new IllegalStateException("Method must not return null");
    }return result;
  }

  /**
   * Delimiters come back as tokens and are copied through; each other token goes to the rule with
   * nested true when it sits inside at least one '<'. E.g. "Map<A,B>" calls translate("Map",
   * false), then "A" and "B" with true.
   */
  @NotNull
  public static String rewriteNames(@NotNull String typeName, @NotNull NameTranslator rule)
  {
    if (rule == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }Checks.check();

    StringBuilder result = new StringBuilder();
    int level = 0;

    StringTokenizer st = new StringTokenizer(typeName, "<>,", true);
    while (st.hasMoreTokens()) {
      String token = st.nextToken();
      if ("<".equals(token)) {
        level++;
        result.append(token);
      }
      else if (">".equals(token)) {
        level--;
        result.append(token);
      }
      else if (",".equals(token)) {
        result.append(token);
      }
      else {
        result.append(rule.translate(token, level > 0));
      }
    }
    String s = result.toString();
    if (s == null) {
      throw new IllegalStateException("Method must not return null");
    }return s;
  }

  /**
   * Only type arguments change: in "List<System.String>" the argument's package is "System", so
   * the result is "List<String>", while a top-level "System.String" is left as it is.
   */
  private static final NameTranslator systemPrefixRule = new NameTranslator() {
    @NotNull
    public String translate(@NotNull String type, boolean nested) {
      if (!nested) {
        return type;
      }

      String pkg = TypeNames.packageOf(type);
      return pkg.equals("System") ? type.substring("System.".length()) : type;
    }
  };
  /**
   * Maps one name token to its replacement; nested tells whether the token lies inside type
   * arguments.
   */
  public static abstract interface NameTranslator {
    @NotNull
    public abstract String translate(@NotNull String name, boolean nested);
  }
 }
