/*
 * Provides static accessors for JVM system properties, with typed parsing and defaults, plus named
 * constants for standard keys. A SystemProperty holds only its key and calls System.getProperty on
 * each read, so changes made later through setProperty or loadPropertiesFile show up in every
 * constant. loadPropertiesFile reads a text file, keeps only lines starting with "-D", and hands
 * each one to applyDefinition, which sets the property. Many methods and constants are alias names
 * for others.
 */
package com.alvero.support;

import com.alvero.ag.log.Logger2;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class SystemProperties {

  /** A property key, as the snapshot writers read the profiled JVM's properties by it. */
  public abstract static class Key {
    public abstract @NotNull String getKey();

    /**
     * getName gives the key unless a subclass overrides it.
     */
    public @NotNull String getName() {
      return getKey();
    }
  }

  /** A key of a JVM system property (the name graph.PropertyTable reads by). */
  public abstract static class Property extends Key {
  }

  /**
   * No value is cached here; each read goes through SystemProperties.getProperty and sees the
   * current setting.
   */
  public static class SystemProperty extends Property {
    private final @NotNull String key;

    public SystemProperty(@NotNull String key) {
      this.key = key;
    }

    public @Nullable String value() {
      return SystemProperties.getProperty(key);
    }

    /**
     * Passes the live value through Preconditions2.requireNonNull; getPath returns the same thing.
     */
    public @NotNull String getEncodedValue() {
      return Preconditions2.requireNonNull(value());
    }

    /**
     * String concatenation calls this, so joining a constant into text inserts its value, not its
     * key, as FileLogger's java.home line relies on.
     */
    @Override
    public String toString() {
      return value();
    }

    /**
     * The default applies only when the property is unset; an empty value is returned as it is.
     * getOrDefault, valueOr, get, getValue and getValueOr with a default all end here.
     */
    public @NotNull String valueOrDefault(@NotNull String defaultValue) {
      return getPropertyOrDefault(key, defaultValue);
    }

    public @NotNull String getOrDefault(@NotNull String defaultValue) { return valueOrDefault(defaultValue); }

    @Override
    public @NotNull String getKey() {
      return key;
    }

    public @Nullable String getValue() {
      return value();
    }

    public @Nullable String get() {
      return value();
    }

    /** The value of a property that holds a path, which must be set. */
    public @NotNull String getPath() {
      return getEncodedValue();
    }

    public @NotNull String valueOr(@NotNull String defaultValue) {
      return valueOrDefault(defaultValue);
    }

    public @NotNull String get(@NotNull String defaultValue) {
      return valueOrDefault(defaultValue);
    }

    public @NotNull String getValue(@NotNull String defaultValue) {
      return valueOrDefault(defaultValue);
    }

    public @NotNull String getValueOr(@NotNull String defaultValue) {
      return valueOrDefault(defaultValue);
    }
  }

  /**
   * INSTANCE holds no state of its own; every reader is static and works on the JVM's property
   * table.
   */
  private static final @NotNull SystemProperties INSTANCE = new SystemProperties();

  /** The shared instance (the class's readers are static; actions/ObjectByIndexAction checks it is there). */
  public static @NotNull SystemProperties getInstance() { return INSTANCE; }

  /**
   * Returns null when the key is unset, which getPropertyOrDefault and the typed getters rely on
   * to choose their defaults.
   */
  public static @Nullable String getProperty(@NotNull String key) {
    return System.getProperty(key);
  }

  public static @NotNull String getProperty(@NotNull String key, @NotNull String defaultValue) {
    return getPropertyOrDefault(key, defaultValue);
  }

  public static @NotNull String getPropertyOrDefault(
      @NotNull String key, @NotNull String defaultValue) {
    String value = getProperty(key);
    if (value != null) {
      return value;
    } else {
      return defaultValue;
    }
  }

  /**
   * Only String keys are considered, and the set removes duplicates. The array order follows the
   * HashSet and is not sorted. An empty prefix returns every String key.
   */
  public static @NotNull String[] getPropertyKeysWithPrefix(@NotNull String prefix) {
    Set<String> keys = new HashSet<String>();
    for (Object keyObject : System.getProperties().keySet()) {
      if (keyObject instanceof String) {
        String key = (String) keyObject;
        if (key.startsWith(prefix)) {
          keys.add(key);
        }
      }
    }
    return keys.toArray(new String[0]);
  }

  /**
   * Only the exact, case-sensitive text "true" gives true. "TRUE" or "yes" give false rather than
   * the default, which is used only when the key is unset.
   */
  public static boolean getBooleanProperty(@NotNull String key, boolean defaultValue) {
    String value = getProperty(key);
    if (value != null) {
      return "true".equals(value);
    } else {
      return defaultValue;
    }
  }

  public static int getIntProperty(@NotNull String key, int defaultValue) {
    return Strings.parseInt(getProperty(key), defaultValue);
  }

  public static double getDoubleProperty(@NotNull String key, double defaultValue) {
    Double value = Strings.parseDouble(getProperty(key));
    // The default is used whenever Strings.parseDouble yields null, which includes an unset key
    // because null is passed in.
    if (value != null) {
      return value;
    } else {
      return defaultValue;
    }
  }

  public static void setProperty(@NotNull String key, @Nullable String value) {
    // A null value clears the key instead of calling System.setProperty, which throws on a null
    // value. A later get then returns null.
    if (value != null) {
      System.setProperty(key, value);
    } else {
      System.clearProperty(key);
    }
  }

  /**
   * Internal mode is on only when yk.internal is exactly "true".
   */
  public static boolean isInternal() {
    return getBooleanProperty("yk.internal", false);
  }

  public static void loadFromFile(@NotNull File file) { loadPropertiesFile(file); }

  public static void loadPropertiesFile(@NotNull File file) {
    try {
      // readText runs before the loop starts, so an IOException stops the method before any
      // property is set. Trimming drops indentation and the trailing "\r" of CRLF lines, and lines
      // without "-D" are ignored.
      for (String line : FileUtils.readText(file).split("\n")) {
        line = line.trim();
        if (line.startsWith("-D")) {
          applyDefinition(line.substring(2));
        }
      }
    } catch (IOException ignored) {
      Logger2.warn("Cannot read properties file: " + file);
    }
  }

  /**
   * The split is at the first '='. "a=b" sets a to "b", "a" sets a to "", "a=b=c" sets a to "b=c",
   * and "a=\"x y\"" sets a to "x y".
   */
  public static void applyDefinition(@NotNull String line) {
    if (line.isEmpty()) {
      return;
    }
    int index = line.indexOf('=');
    if (index == -1) {
      setProperty(line, "");
      return;
    }
    String key = line.substring(0, index);
    String value = line.substring(index + 1);
    // The length check keeps a lone quote as the value "\"". Without it, the substring would start
    // after its end and throw.
    if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
      value = value.substring(1, value.length() - 1);
    }
    setProperty(key, value);
  }

  /**
   * Each constant stores only a key, so it reports whatever value is set at the moment of the
   * call.
   */
  public static final SystemProperty CLASS_PATH = new SystemProperty("java.class.path");
  public static final SystemProperty JAVA_HOME = new SystemProperty("java.home");
  public static final SystemProperty JAVA_IO_TMPDIR = new SystemProperty("java.io.tmpdir");
  public static final SystemProperty JAVA_LIBRARY_PATH = new SystemProperty("java.library.path");
  public static final SystemProperty JAVA_RUNTIME_VERSION =
      new SystemProperty("java.runtime.version");

  public static final @NotNull SystemProperty JAVA_VENDOR = new SystemProperty("java.vendor");

  public static final @NotNull SystemProperty JAVA_VERSION = new SystemProperty("java.version");

  public static final @NotNull SystemProperty JAVA_VM_INFO = new SystemProperty("java.vm.info");

  public static final @NotNull SystemProperty JAVA_VM_NAME = new SystemProperty("java.vm.name");

  public static final @NotNull SystemProperty JAVA_VM_VENDOR = new SystemProperty("java.vm.vendor");

  public static final @NotNull SystemProperty JAVA_VM_VERSION =
      new SystemProperty("java.vm.version");

  public static final @NotNull SystemProperty OS_ARCH = new SystemProperty("os.arch");

  public static final @NotNull SystemProperty OS_NAME = new SystemProperty("os.name");

  public static final @NotNull SystemProperty OS_VERSION = new SystemProperty("os.version");

  public static final SystemProperty SUN_ARCH_DATA_MODEL = new SystemProperty("sun.arch.data.model");
  public static final SystemProperty SUN_BOOT_CLASS_PATH = new SystemProperty("sun.boot.class.path");
  public static final SystemProperty USER_HOME = new SystemProperty("user.home");
  public static final SystemProperty USER_NAME = new SystemProperty("user.name");
  /** The user name that an activation request sends with the key. */
  public static final SystemProperty ACTIVATION_EXTRA = USER_NAME;

  // ---- the accessors and keys under the names that most callers use ----

  public static boolean getBoolean(@NotNull String key, boolean defaultValue) { return getBooleanProperty(key, defaultValue); }
  public static int getInt(@NotNull String key, int defaultValue) { return getIntProperty(key, defaultValue); }
  public static int getProperty(@NotNull String key, int defaultValue) { return getIntProperty(key, defaultValue); }
  /**
   * The lookup result, null when unset, goes to Strings.parseLong together with the default.
   */
  public static long getLong(@NotNull String key, long defaultValue) { return Strings.parseLong(getProperty(key), defaultValue); }
  public static @NotNull String getString(@NotNull String key, @NotNull String defaultValue) { return getPropertyOrDefault(key, defaultValue); }
  public static @NotNull String get(@NotNull String key, @NotNull String defaultValue) { return getPropertyOrDefault(key, defaultValue); }
  public static @Nullable String get(@NotNull String key) { return getProperty(key); }
  public static void set(@NotNull String key, @Nullable String value) { setProperty(key, value); }
  public static @NotNull String[] getNamesWithPrefix(@NotNull String prefix) { return getPropertyKeysWithPrefix(prefix); }
  public static boolean isInternalMode() { return isInternal(); }
  /**
   * This delegates to Platform and does not read any property here.
   */
  public static boolean isMac() { return Platform.getInstance().isMac(); }

  /** Debug logging is on in verbose mode (yk.verbose=true). */
  public static boolean isVerboseLogging() { return Logger2.getInstance().isVerbose(); }
  /**
   * isDebugEnabled and isDebugLogEnabled both simply return isVerboseLogging.
   */
  public static boolean isDebugEnabled() { return isVerboseLogging(); }
  public static boolean isDebugLogEnabled() { return isVerboseLogging(); }

  /** The directory that holds the user's settings, logs and snapshots by default. */
  public static final @NotNull SystemProperty HOME_DIR = USER_HOME;
  /**
   * These aliases are the same objects as their source constants. Each must stay below its source,
   * because Java rejects a forward reference by simple name in a static initializer.
   */
  public static final @NotNull SystemProperty VM_NAME = JAVA_VM_NAME;
  public static final @NotNull SystemProperty VM_VERSION = JAVA_VM_VERSION;
  public static final @NotNull SystemProperty OS = OS_NAME;
  public static final @NotNull SystemProperty RUNTIME_VERSION = JAVA_RUNTIME_VERSION;
  public static final @NotNull SystemProperty BOOT_CLASS_PATH = SUN_BOOT_CLASS_PATH;
  public static final @NotNull SystemProperty JAVA_VM_SPEC_VERSION = new SystemProperty("java.vm.specification.version");
  public static final @NotNull SystemProperty RUNTIME_NAME = new SystemProperty("java.runtime.name");
  public static final @NotNull SystemProperty arch = OS_ARCH;
  public static final @NotNull SystemProperty osName = OS_NAME;
  public static final @NotNull SystemProperty osVersion = OS_VERSION;
  public static final @NotNull SystemProperty userName = USER_NAME;
  /** The platform the UI runs on, as messages name it. */
  public static final @NotNull SystemProperty PLATFORM_ID = OS_NAME;
  public static final @NotNull SystemProperty HOST_VERSION_INFO = PLATFORM_ID;
  /** The jar the attach tool runs from: its class path, as it is started with -jar. */
  public static final @NotNull SystemProperty ATTACH_JAR = CLASS_PATH;

  /** Keys of the profiled JVM's properties, as a snapshot stores them. */
  public static final @NotNull String LIBRARY_PATH = "java.library.path";
  /**
   * These are plain String keys rather than SystemProperty objects. They are compile-time
   * constants that callers inline, so changing one means recompiling its users.
   */
  public static final @NotNull String DATA_MODEL = "sun.arch.data.model";
  public static final @NotNull String VENDOR = "java.vendor";
  public static final @NotNull String VM_INFO_KEY = "java.vm.info";
  /** The property whose text tells the compressed-oops mode ("java.vm.info", as alloc.HeapSnapshot reads it). */
  public static final @NotNull String COMPRESSED_OOPS_KEY = VM_INFO_KEY;
}
