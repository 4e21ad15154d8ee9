/*
 * Reads a line-based mapping file into ClassMapping objects, one per parsed "Class: " line, and
 * attaches later lines to the latest one. Trimmed lines are dispatched by shape: "Source:" lines
 * go to the shared NameMap, lines containing '(' to method parsing, and other lines with "=>" to
 * field or line-number parsing. The NameMap is bound to the holder before reading starts, so the
 * holder gets the same instance that parsing fills.
 */
package com.alvero.mapping.text;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.config.ClassMapping;
import com.alvero.config.NameMapper;
import com.alvero.support.FileUtils;
import com.alvero.support.Strings;
import com.alvero.support.TimerHolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public final class TextMappingReader {
  /**
   * Stores source names keyed by the class name given to addName; a second Source line for the
   * same class replaces the first.
   */
  private static final class NameMap implements NameMapper {
    private final HashMap<String, String> names;

    @Override
    @Nullable
    public String map(@Nullable String cl, @Nullable String field) {
      return names.get(field);
    }

    void addName(@NotNull String cl, @NotNull String sourceName) {
      names.put(cl, sourceName);
    }

    private NameMap() {
      names = new HashMap<String, String>();
    }
  }

  private TextMappingReader() {
  }

  public static ClassMapping[] loadMappings(@NotNull File f, @NotNull TimerHolder<NameMapper> holder) throws IOException {
    ArrayList<ClassMapping> classMappings = new ArrayList<ClassMapping>();
    // Stays null until a class line parses. A class line that fails to parse resets it to null, so
    // the lines after it are skipped until the next good class line.
    ClassMapping cl = null;
    NameMap nameMap = new NameMap();
    holder.bind(nameMap);
    for (String line : FileUtils.readLines(f)) {
      line = line.trim();
      if (line.startsWith(CLASS_PREFIX)) {
        cl = parseClassLine(line);
        if (cl != null) {
          classMappings.add(cl);
        }
      } else if (line.startsWith("Source:")) {
        if (cl != null) {
          parseSourceLine(line, nameMap, cl);
        }
      } else if (line.contains("(")) {
        if (cl != null) {
          parseMethodLine(line, cl);
        }
      } else if (line.contains(ARROW)) {
        if (cl != null) {
          parseFieldLine(line, cl);
        }
      }
    }
    return ClassMapping.toArray(classMappings);
  }

  @NotNull
  private static final String CLASS_PREFIX = "Class: ";
  @Nullable
  private static ClassMapping parseClassLine(@NotNull String line) {
    // Example: "Class: Foo NameNotChanged" yields "Foo" as both names.
    int nameNotChangedIndex = line.indexOf(UNCHANGED_MARKER);
    if (nameNotChangedIndex != -1) {
      String clName = lastToken(line.substring(0, nameNotChangedIndex));
      if (clName == null) {
        return null;
      }
      return new ClassMapping(clName, clName);
    }
    int eqIndex = line.indexOf(ARROW);
    if (eqIndex == -1) {
      return null;
    }
    // The character just before the arrow is dropped as well. For "Class: a => com.x.Foo" this
    // gives "a", and the first token after the arrow gives "com.x.Foo".
    String obfuscatedClName = lastToken(line.substring(0, eqIndex - 1));
    if (obfuscatedClName == null) {
      return null;
    }
    String sourceName = firstToken(line.substring(eqIndex + ARROW.length()));
    if (sourceName == null) {
      return null;
    }
    return new ClassMapping(obfuscatedClName, sourceName);
  }

  @NotNull
  private static final String UNCHANGED_MARKER = "NameNotChanged";

  private static void parseFieldLine(@NotNull String line, @NotNull ClassMapping cl) {
    int eqIndex = line.indexOf(ARROW);
    if (eqIndex == -1) {
      return;
    }
    String obfuscatedField = lastToken(line.substring(0, eqIndex - 1));
    line = line.substring(eqIndex + ARROW.length());
    String field = firstToken(line);
    if (obfuscatedField == null || field == null) {
      return;
    }
    // A numeric left side means a line-number entry. For "1 => 10 11" each integer after the arrow
    // is mapped, giving mapLine(1, 10) and mapLine(1, 11); pieces that do not parse are skipped.
    Integer i = Strings.parseIntOrNull(obfuscatedField);
    if (i != null) {
      for (String off : line.split("[ \t]")) {
        Integer mappedLine = Strings.parseIntOrNull(off);
        if (mappedLine != null) {
          cl.mapLine(i, mappedLine);
        }
      }
    } else {
      // Otherwise the left side must start like a Java identifier, or the line is dropped; for
      // example, "b => count" maps field b to count.
      if (!Character.isJavaIdentifierStart(obfuscatedField.charAt(0))) {
        return;
      }
      cl.mapField(obfuscatedField, field);
    }
  }

  private static void parseMethodLine(@NotNull String line, @NotNull ClassMapping cl) {
    int eqIndex = line.indexOf(ARROW);
    if (eqIndex == -1) {
      return;
    }
    String beforeArrow = line.substring(0, eqIndex - 1);
    int brkIndex = beforeArrow.indexOf('(');
    if (brkIndex == -1) {
      return;
    }
    String obfuscatedMethod = lastToken(beforeArrow.substring(0, brkIndex));
    String method = firstToken(line.substring(eqIndex + ARROW.length()));
    // For "a(I)V => compute(int)" this gives method "a" and descriptor "(I)V"; after the cut at
    // '(' below, the target name is "compute".
    String paramsAndReturnType = beforeArrow.substring(brkIndex).trim();
    if (obfuscatedMethod == null || method == null) {
      return;
    }
    int bondIndex = method.indexOf('(');
    if (bondIndex != -1) {
      method = method.substring(0, bondIndex);
    }
    cl.mapMethod(obfuscatedMethod, paramsAndReturnType, method);
  }

  @NotNull
  private static final String ARROW = "=>";

  private static void parseSourceLine(@NotNull String line, @NotNull NameMap nameMap, @NotNull ClassMapping cl) {
    // For Source: "Foo.java" the text after the colon is trimmed and the surrounding quotes are
    // removed, leaving Foo.java.
    line = Strings.substringAfter(line, ':').trim();
    line = Strings.stripPrefix(line, "\"");
    line = Strings.stripSuffix(line, "\"");
    nameMap.addName(cl.getObfuscatedName(), line);
  }

  @Nullable
  private static String lastToken(@NotNull String s) {
    // Splits on spaces and tabs only, and returns null when the string is blank.
    StringTokenizer stringTokenizer = new StringTokenizer(s.trim(), " \t");
    String lastToken = null;
    while (stringTokenizer.hasMoreElements()) {
      lastToken = stringTokenizer.nextToken();
    }
    return lastToken;
  }

  @Nullable
  private static String firstToken(@NotNull String s) {
    StringTokenizer stringTokenizer = new StringTokenizer(s.trim(), " \t");
    if (stringTokenizer.hasMoreElements()) {
      return stringTokenizer.nextToken();
    } else {
      return null;
    }
  }
}
