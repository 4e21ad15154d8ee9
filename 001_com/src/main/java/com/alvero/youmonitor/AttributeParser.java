/*
 * Reads Attribute values from a JSON stream using two static tables filled once in the static
 * initializer: one maps Attribute classes to parsers, the other maps attribute names to parsers.
 * Class lookups are resolved lazily and cached by parserFor, while name lookups are fixed once
 * initialisation ends. Both public parse methods pass the same parser instance to the chosen
 * parser, so its state field is shared across nested calls, and both wrap any non-I/O failure in a
 * RuntimeException that names what was being parsed.
 */
package com.alvero.youmonitor;

import com.google.gson.stream.JsonReader;
import com.alvero.b.cj;
import com.alvero.util.Asserts;
import com.alvero.util.cq;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.g;
import com.alvero.youmonitor.b.c;
import com.alvero.youmonitor.d.b;
import com.alvero.youmonitor.i.e;
import com.alvero.youmonitor.i.f;
import com.alvero.youmonitor.i.j;
import com.alvero.youmonitor.l.d;
import org.jetbrains.annotations.NotNull;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.HashMap;
import java.util.Map;

public class AttributeParser {
  static final boolean internValues = cj.a("yk.ym.intern.values", true);
  private static final HashMap<Class<? extends Attribute>, e_2> parsersByClass = new HashMap<>();
  private static final HashMap<String, e_2> parsersByName = new HashMap<>();
  /**
   * Per-instance state handed to every parser through the this argument.
   */
  final a_2 state = new a_2();
  static final e_2 fallbackParser;

  // uses the class's static parse(JsonReader, AttributeParser) if present, otherwise a generic parser; the result is cached
  public static @NotNull e_2 parserFor(final @NotNull Class<? extends Attribute> cls) {
    final e_2 fromTable;
    if ((fromTable = parsersByClass.get(cls)) != null) return (fromTable);
    MethodHandle handle;
    try {
      // The lookup is made from this class and needs a static method named parse that returns cls
      // itself and takes (JsonReader, AttributeParser); any failure, such as no such method or no
      // access, is caught and the generic parser is used.
      handle = MethodHandles.lookup().findStatic(cls, "parse", MethodType.methodType(cls, JsonReader.class, AttributeParser.class));
    } catch (Throwable ignore) {
      handle = null;
    }
    final e_2 parser = handle != null ? new c_2(cls, handle) : new b_2(cls);
    // A later call for the same class returns this cached instance, so the reflective lookup runs
    // at most once per class while the table is unchanged.
    parsersByClass.put(cls, parser);
    return (parser);
  }

  public <T extends Attribute> T parse(final Class<T> cls, final JsonReader jsonReader) throws IOException {
    final e_2 parser = parserFor(cls);
    try {
      // The cast is unchecked, so a parser that returns another Attribute type fails only where
      // the caller uses the result.
      return ((T) parser.a(jsonReader, this));
    } catch (IOException ex) {
      // I/O errors keep their own type; every other Throwable is wrapped with the class name.
      throw ex;
    } catch (Throwable th) {
      throw new RuntimeException("Can not parse " + cls.getName(), th);
    }
  }

  public @NotNull Attributes parse(final String attributeName, final JsonReader reader) throws IOException {
    final e_2 parser = cq.a(parsersByName.get(attributeName), fallbackParser);
    final Attributes attributes;
    try {
      final Attribute att = parser.a(reader, this);
      // Asserts.fail throws IllegalStateException, which the Throwable handler below wraps into a
      // RuntimeException naming the attribute.
      if (!(att instanceof d_2)) Asserts.fail();
      attributes = ((d_2) att).a;
    } catch (IOException e) {
      throw e;
    } catch (Throwable th) {
      throw new RuntimeException("Can not parse " + attributeName, th);
    }
    return (attributes);
  }

  static {
    // Registered before the name table is resolved, so the parserFor calls below return this
    // parser for g instead of creating one.
    parsersByClass.put(g.class, new f_2());
    final HashMap<String, Class<? extends Attribute>> table = new HashMap<>();
    table.put("run", f.class);
    table.put("processStart", e.class);
    table.put("threadStart", j.class);
    // Each of these calls receives the same table, and a name put again replaces the earlier
    // class.
    c.a(table);
    com.alvero.youmonitor.c.c.a(table);
    b.a(table);
    com.alvero.youmonitor.e.b.a(table);
    com.alvero.youmonitor.f.c.a(table);
    com.alvero.youmonitor.j.b.a(table);
    d.a(table);
    // Classes are resolved through parserFor, so names that map to the same class share one cached
    // parser.
    for (Map.Entry<String, Class<? extends Attribute>> entry : table.entrySet()) parsersByName.put(entry.getKey(), parserFor(entry.getValue()));
    // Constructed directly rather than through parserFor, so it is not stored in parsersByClass.
    fallbackParser = new b_2(d_2.class);
  }

}
