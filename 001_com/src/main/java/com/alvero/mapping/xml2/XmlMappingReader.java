/*
 * Reads an XML mapping file into ClassMapping objects, starting from the first "map" element under
 * the root. A first pass over that element's children collects package and class entries. A second
 * pass, in document order, creates a ClassMapping for each class element and attaches each
 * following method and field element to the latest one. Because of the two passes, a class can use
 * class entries listed anywhere, but a parent package entry must come before its child.
 */
package com.alvero.mapping.xml2;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassMapping;
import com.alvero.support.Strings;
import com.alvero.support.XmlChildIterator;
import com.alvero.support.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;
import org.w3c.dom.Element;

public final class XmlMappingReader {
  @SneakyThrows
  public static ClassMapping[] readMapping(@NotNull File f) {
    HashMap<String, String> packages2Map = new HashMap<String, String>();
    ArrayList<ClassMapping> result = new ArrayList<ClassMapping>();
    Element map = XmlUtils.parseFile(f).getDocumentElement();
    XmlChildIterator children = new XmlChildIterator(map, "map");
    if (!children.hasNext()) {
      throw new IOException(f.getAbsolutePath() + ": missing tag '" + "map" + "'");
    }
    Element classEl = children.nextElement();
    HashMap<String, String> classesMap = new HashMap<String, String>();
    ClassMapping cl;
    cl = null;
    // Every child must carry non-empty name and map attributes, whatever its tag, because both are
    // read before the tag is checked.
    for (Element el : new XmlChildIterator(classEl)) {
      String name = requireAttribute(el, "name");
      String map2 = requireAttribute(el, "map");
      if ("package".equals(el.getTagName())) {
        addPackage(name, map2, packages2Map);
      } else if ("class".equals(el.getTagName())) {
        classesMap.put(name, map2);
      }
    }
    for (Element el : new XmlChildIterator(classEl)) {
      String name = requireAttribute(el, "name");
      String map2 = requireAttribute(el, "map");
      if ("class".equals(el.getTagName())) {
        cl = createClass(name, packages2Map, classesMap);
        result.add(cl);
      } else if ("method".equals(el.getTagName())) {
        // A method or field element before the first class element passes a null cl to
        // Preconditions2.requireNonNull.
        addMethod(name, map2, Preconditions2.requireNonNull(cl));
      } else if ("field".equals(el.getTagName())) {
        Preconditions2.requireNonNull(cl).mapField(name, map2);
      }
    }
    return ClassMapping.toArray(result);
  }

  private XmlMappingReader() {
  }

  private static void addPackage(@NotNull String pkg, String map, @NotNull Map<String, String> packages2Map) {
    String packagePrefix = "";
    int idx;
    // Example: "com" with map "a" stores "a", then "com.foo" with map "b" finds "com" and stores
    // "a.b". An unknown parent is kept as written, so "org.x" with map "y" stores "org.y".
    idx = pkg.lastIndexOf('.');
    if (idx != -1) {
      String startPrefix = pkg.substring(0, idx);
      packagePrefix = Strings.orDefault(packages2Map.get(startPrefix), startPrefix) + '.';
    }
    packagePrefix += map;
    packages2Map.put(pkg, packagePrefix);
  }

  @NotNull
  private static ClassMapping createClass(@NotNull String fqn, @NotNull Map<String, String> packages2Map, @NotNull HashMap<String, String> classesMap) {
    String packagePrefix = "";
    int idx;
    // Take "com.foo.Outer$Inner", with com.foo stored as "a.b" and com.foo.Outer mapped to "c".
    // The prefix is "a.b.", then the loop adds "c", "$" and the unmapped "Inner", giving
    // "a.b.c$Inner".
    idx = fqn.lastIndexOf('.');
    if (idx != -1) {
      String startPrefix = fqn.substring(0, idx);
      packagePrefix = Strings.orDefault(packages2Map.get(startPrefix), startPrefix) + '.';
    }
    StringBuilder out = new StringBuilder();
    out.append(packagePrefix);
    boolean f;
    f = false;
    // every prefix ending before a '$' is mapped on its own, the parts are joined with '$'
    idx = 0;
    int start = 0;
    for (; ; ) {
      // Searching from idx + 1 means a '$' at position 0 never splits the name.
      idx = fqn.indexOf('$', idx + 1);
      if (idx == -1) {
        idx = fqn.length();
      }
      if (f) {
        out.append('$');
      } else {
        f = true;
      }
      String prefix = fqn.substring(0, idx);
      String mapped = classesMap.get(prefix);
      if (mapped != null) {
        out.append(mapped);
      } else {
        // Unmapped prefixes keep their own segment's text, escaped so '.' and '$' inside do not read as
        // separators.
        out.append(Strings.escapeChars(prefix.substring(Math.max(start, prefix.lastIndexOf('.') + 1)), ".$"));
      }
      start = idx + 1;
      if (idx == fqn.length()) {
        break;
      }
    }
    return new ClassMapping(fqn, out.toString());
  }

  @SneakyThrows
  private static void addMethod(@NotNull String method, @NotNull String map, @NotNull ClassMapping clClass) {
    int idx;
    // Everything up to the first space is taken as the return type and dropped, so "int
    // compute(int,long)" maps name "compute" with "(int,long)".
    idx = method.indexOf(' ');
    if (idx == -1) {
      throw new IOException("Wrong method description, no space between type and name of method: \"" + method + "\"");
    }
    String signature = method.substring(idx + 1);
    idx = signature.indexOf('(');
    if (idx == -1 || !signature.endsWith(")")) {
      throw new IOException("Wrong method signature description, no brackets: \"" + method + "\"");
    }
    clClass.mapMethod(signature.substring(0, idx), signature.substring(idx), map);
  }

  @NotNull
  @SneakyThrows
  private static String requireAttribute(@NotNull Element tag, @NotNull String s) {
    String result = tag.getAttribute(s);
    // DOM getAttribute returns an empty string for a missing attribute, so absent and empty values
    // are rejected alike; @SneakyThrows lets the checked IOException through without being
    // declared.
    if (result.isEmpty()) {
      throw new IOException("Tag \"" + tag.getTagName() + "\" does not have attribute \"" + s + "\" or it is empty");
    }
    return result;
  }
}
