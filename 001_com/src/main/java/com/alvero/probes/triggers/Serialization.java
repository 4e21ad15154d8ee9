/*
 * Converts listeners and actions to and from a one-line text form: a short class name followed by
 * space-separated name=value pairs taken from public instance fields. Field names lose a leading
 * "my", and values are escaped so that they hold no spaces, tabs or line breaks. parse reverses
 * this. It matches the name against the classes it is given, builds an instance with the
 * no-argument constructor and sets each field that has a pair.
 */
package com.alvero.probes.triggers;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.ag.log.Logger2;
import com.alvero.support.Strings;
import com.alvero.support.UnexpectedValueException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class Serialization {
  @SuppressWarnings({"unchecked"})
  public static @Nullable2 <T> T parse(@NotNull String text, @NotNull ArrayList<? extends Class<? extends T>> externalClasses) {
    String description = text;
    text = text.trim();
    // After trimming, a line that starts with # yields null.
    if (text.startsWith("#")) return null;
    String clsName, args;
    // The class name ends at the first space, e.g. "TimerListener delay=1h" gives clsName
    // "TimerListener" and args "delay=1h".
    int p = text.indexOf(' ');
    if (p == -1) {
      clsName = text;
      args = "";
    } else {
      clsName = text.substring(0, p);
      args = text.substring(p + 1);
    }
    HashMap<String, String> props = getProperties(args);
    for (Class<? extends T> cls : externalClasses) {
      // Null class entries are skipped, and the first class whose external name equals clsName
      // wins.
      if (cls != null && getExternalNameByClass(cls).equals(clsName)) {
        T instance;
        try {
          instance = cls.newInstance();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
        // Inherited public fields such as myMaxTriggerCount are included. A pair with no matching
        // field is ignored, and a field with no pair keeps its constructor default.
        for (Field field : cls.getFields()) {
          field.setAccessible(true);
          if ((field.getModifiers() & Modifier.STATIC) == 0) {
            String value = props.get(cutIdentifierPrefix(field.getName()));
            if (value != null) Serialization.setObjectField(instance, field, value);
          }
        }
        return instance;
      }
    }
    Logger2.warn("Cannot deserialize; description=" + description);
    return null;
  }

  /**
   * Only String, long, int, boolean and Duration fields are supported, and any other type throws
   * UnexpectedValueException. Number and Duration parse errors pass up to the caller.
   */
  public static void setObjectField(Object object, Field field, String value) {
    Class<?> type = field.getType();
    try {
      if (type.equals(String.class)) {
        field.set(object, value);
      } else if (type.equals(long.class)) {
        field.setLong(object, Long.parseLong(value));
      } else if (type.equals(int.class)) {
        field.setInt(object, Integer.parseInt(value));
      } else if (type.equals(boolean.class)) {
        // Any text other than "true" (case ignored) sets false instead of failing.
        field.setBoolean(object, Boolean.parseBoolean(value));
      } else if (type.equals(Duration.class)) {
        field.set(object, new Duration(value));
      } else {
        throw new UnexpectedValueException(field);
      }
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes one line per action: the prefix, the action's serialized form and a newline. An empty
   * list writes nothing.
   */
  public static void serialize(StringBuilder builder, ArrayList<?> actions, String prefix) {
    for (Object action : actions) {
      builder.append(prefix);
      builder.append(serialize(action));
      builder.append('\n');
    }
  }

  /**
   * Null field values are left out, so parse leaves those fields at their defaults.
   * Class.getFields gives no fixed order, so the order of the pairs may vary.
   */
  public static @NotNull String serialize(@NotNull Object snapshot) {
    Class<?> cls = snapshot.getClass();
    StringBuilder builder = new StringBuilder();
    builder.append(getExternalNameByClass(cls));
    for (Field field : getFields(snapshot)) {
      String name = cutIdentifierPrefix(field.getName());
      Object value;
      try {
        value = field.get(snapshot);
      } catch (IllegalAccessException e) {
        throw new RuntimeException(e);
      }
      if (value != null) {
        builder.append(' ');
        builder.append(name);
        builder.append('=');
        String tmp;
        // The compact form, e.g. "1h", is what the Duration string constructor reads back.
        if (value instanceof Duration) {
          tmp = ((Duration) value).getSerialized();
        } else {
          tmp = String.valueOf(value);
        }
        builder.append(Serialization.quoteTriggerString(tmp));
      }
    }
    return builder.toString();
  }

  public static @NotNull Field[] getFields(@NotNull Object o) {
    Class<?> cls = o.getClass();
    ArrayList<Field> list = new ArrayList<Field>();
    for (Field field : cls.getFields()) {
      field.setAccessible(true);
      int modifiers = field.getModifiers();
      if ((modifiers & Modifier.STATIC) != 0) continue;
      if ((modifiers & Modifier.PUBLIC) == 0) continue;
      list.add(field);
    }
    Field[] fields = list.toArray(new Field[0]);
    return fields;
  }

  /**
   * Keeps the text after the last dot, so a nested class keeps its Outer$Inner form. It then
   * strips a suffix for names ending in Action, ActionImpl or ListenerImpl, where only "Impl" is
   * stripped for ListenerImpl. A null from Strings.removeSuffix leads to the
   * IllegalStateException.
   */
  public static @NotNull String getExternalNameByClass(@NotNull Class<?> cls) {
    String name = cls.getName();
    name = name.substring(name.lastIndexOf('.') + 1);
    if (name.endsWith("Action")) {
      String basicName = Strings.removeSuffix(name, "Action");
      if (basicName != null) return basicName;
    } else if (name.endsWith("ActionImpl")) {
      String basicName = Strings.removeSuffix(name, "ActionImpl");
      if (basicName != null) return basicName;
    } else if (name.endsWith("ListenerImpl")) {
      String basicName = Strings.removeSuffix(name, "Impl");
      if (basicName != null) return basicName;
    } else {
      if (name != null) return name;
    }
    throw new IllegalStateException();
  }

  /**
   * Tokens without '=' are dropped, and a later duplicate key overwrites an earlier one. Splitting
   * at the first '=' lets a value contain '='. Escaped values hold no spaces, so splitting on
   * spaces does not cut a value apart.
   */
  private static @NotNull HashMap<String, String> getProperties(@NotNull String s) {
    String[] propStrings = s.split(" ");
    HashMap<String, String> props = new HashMap<String, String>();
    for (String propString : propStrings) {
      int p = propString.indexOf('=');
      if (p != -1) {
        String key = propString.substring(0, p);
        String value = propString.substring(p + 1);
        props.put(key, unquoteTriggerString(value));
      }
    }
    return props;
  }

  /**
   * Any name that starts with "my" is cut, e.g. myDelay becomes delay. Names without the prefix
   * pass through unchanged.
   */
  private static String cutIdentifierPrefix(String name) {
    String prefix = "my";
    if (!name.startsWith(prefix)) return name;
    name = name.substring(prefix.length());
    return Character.toLowerCase(name.charAt(0)) + name.substring(1);
  }

  /**
   * For example, the text "a b\c" becomes "a\sb\\c" with these escapes.
   */
  private static @NotNull String quoteTriggerString(@NotNull String text) {
    StringBuilder buf = new StringBuilder();
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case ' ':
          buf.append("\\s");
          continue;
        case '\t':
          buf.append("\\t");
          continue;
        case '\r':
          buf.append("\\r");
          continue;
        case '\n':
          buf.append("\\n");
          continue;
        case '\\':
          buf.append("\\\\");
          continue;
      }
      buf.append(c);
    }
    return buf.toString();
  }

  private static @NotNull String unquoteTriggerString(@NotNull String str) {
    // c records that the previous character was a backslash. A following s, t, n or r maps back to
    // whitespace, and any other character, a backslash included, is kept as it is. A trailing lone
    // backslash is dropped.
    boolean c = false;
    StringBuilder buf = new StringBuilder(str.length());
    for (int i = 0; i < str.length(); i++) {
      char ch = str.charAt(i);
      if (c) {
        if (ch == 's') buf.append(' ');
        else if (ch == 't') buf.append('\t');
        else if (ch == 'n') buf.append('\n');
        else if (ch == 'r') buf.append('\r');
        else buf.append(ch);
        c = false;
        continue;
      }
      if (ch == '\\') {
        c = true;
        continue;
      }
      buf.append(ch);
    }
    return buf.toString();
  }

  /**
   * Joins each listener's multi-line text in list order, with only the newlines from each
   * serialize between them.
   */
  public static @NotNull String serializeListeners(@NotNull List<? extends TriggerListener<?>> listeners) {
    StringBuilder buf = new StringBuilder(1024);
    for (TriggerListener<?> listener : listeners) {
      buf.append(listener.serialize());
    }
    return buf.toString();
  }
}
