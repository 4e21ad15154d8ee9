/*
 * Holds a recorded process's properties from a PropertyTableProto and derives display strings from
 * them. load builds a map from the JVM property pairs, sorts and joins the environment entries,
 * and describes the collector names, storing the results in fields. The getters prefer the proto's
 * own fields and fall back to JVM properties. No records are kept and the index iterator is empty.
 * The one-line members near the end forward to the main accessors under other names, and extraInfo
 * is set only through its setter.
 */
package com.alvero.graph;

import com.google.protobuf.Empty;
import com.google.protobuf.ProtocolStringList;
import com.alvero.protocol.generated.KeyValuePairProto;
import com.alvero.protocol.generated.PropertyTableProto;
import com.alvero.util.StringUtil;
import com.alvero.support.SystemProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PropertyTable extends IndexedTable<PropertyTableProto, Empty.Builder> {
  /**
   * The initial empty map cannot be changed; load replaces the field with a new map instead of
   * adding to it.
   */
  private @NotNull
  Map<String, String> jvmProperties = Collections.emptyMap();
  private @Nullable String processEnvironment;
  private @Nullable String garbageCollectorNames;
  private @Nullable String extraInfo;

  public PropertyTable() {
    super(PropertyTableProto.getDefaultInstance());
  }

  public PropertyTable(final @NotNull PropertyTable other) {
    super(other);
    // The copy gets its own map built from the other table's entries.
    jvmProperties = new HashMap<>(other.jvmProperties);
    processEnvironment = other.processEnvironment;
    garbageCollectorNames = other.garbageCollectorNames;
    extraInfo = other.extraInfo;
  }

  @Override
  public void load(final @NotNull PropertyTableProto meta) {
    // The lines below read this.meta rather than the parameter, so they rely on the base load
    // having run first.
    super.load(meta);

    final HashMap<String, String> propertyMap = new HashMap<>();
    for (KeyValuePairProto property : meta.getJvmPropertyList()) {
      // A duplicate key keeps the value of its last occurrence.
      propertyMap.put(property.getKey(), property.getValue());
    }
    this.jvmProperties = propertyMap;

    String[] envEntries = this.meta.getProcessEnvironmentList().toArray(String[]::new);
    // With no entries the environment is null, not an empty string.
    if (envEntries.length == 0) {
      this.processEnvironment = null;
    } else {
      // The sort ignores case: ["PATH=/bin", "home=/u"] becomes "home=/u" then "PATH=/bin",
      // whereas a case-sensitive sort would put PATH first.
      Arrays.sort(envEntries, String::compareToIgnoreCase);
      this.processEnvironment = StringUtil.joinLines(envEntries);
    }

    this.garbageCollectorNames =
        GcNameResolver.describeCollectors(this.meta.getGarbageCollectorNameList());
  }

  @Override
  void clear() {
  }

  @Override
  void clearRecord(final int field) {
    throw new UnsupportedOperationException();
  }

  @Override
  void fillRecord(final int field, final Empty.@NotNull Builder builder) {
  }

  @Override
  public @NotNull Empty toMessage(final int field, final Empty.@NotNull Builder builder) {
    return Empty.getDefaultInstance();
  }

  public int getCpuCount() {
    // A zero or negative processor count, such as the proto default 0, gives 1.
    return Math.max(meta.getProcessorCount(), 1);
  }

  public @Nullable String getProcessEnvironment() {
    return processEnvironment;
  }

  public @Nullable String getGarbageCollectorNames() {
    return garbageCollectorNames;
  }

  public @Nullable String getWorkingDirectory() {
    // hasWorkingDirectory tells an unset field from an empty one, so only an unset field gives
    // null.
    return meta.hasWorkingDirectory() ? meta.getWorkingDirectory() : null;
  }

  public @Nullable String getLogFilePath() {
    return meta.hasLogFilePath() ? meta.getLogFilePath() : null;
  }

  public @NotNull Map<? extends String, ? extends String> getJvmProperties() {
    return jvmProperties;
  }

  public @Nullable String getJvmProperty(final @NotNull String name) {
    return jvmProperties.get(name);
  }

  public @Nullable String getSystemProperty(final SystemProperties.@NotNull Property property) {
    return getJvmProperty(property.getKey());
  }

  public @Nullable String getOsName() {
    final String value = getMeta().getOsName();
    // An unset or blank proto field falls back to the JVM property, which may itself be null.
    return !value.isBlank() ? value : getSystemProperty(SystemProperties.OS_NAME);
  }

  public @Nullable String getOsArch() {
    final String value = getMeta().getOsArch();
    return !value.isBlank() ? value : getSystemProperty(SystemProperties.OS_ARCH);
  }

  public @Nullable String getOsVersion() {
    final String value = getMeta().getOsVersion();
    return !value.isBlank() ? value : getSystemProperty(SystemProperties.OS_VERSION);
  }

  public @Nullable String getExtraInfo() {
    return extraInfo;
  }

  public void setExtraInfo(final @Nullable String extraInfo) {
    this.extraInfo = extraInfo;
  }

  public @Nullable String getCommandLine() {
    // A non-empty command-line list is joined with spaces; otherwise the sun.java.command property
    // is used.
    final ProtocolStringList commandLine = meta.getCommandLineList();
    if (!commandLine.isEmpty()) {
      return StringUtil.join(commandLine, " ", false);
    }
    return getJvmProperty("sun.java.command");
  }

  public @Nullable String getBootClassPath() {
    // Lookup order: the proto field, then the SystemProperties boot class path key, then the
    // java.boot.class.path property.
    if (meta.hasJvmBootClassPath()) {
      return meta.getJvmBootClassPath();
    }
    final String bootClassPath = getSystemProperty(SystemProperties.BOOT_CLASS_PATH);
    return bootClassPath != null ? bootClassPath : getJvmProperty("java.boot.class.path");
  }

  public @NotNull String getOsDescription() {
    final StringBuilder sb = new StringBuilder();
    appendPart(sb, getOsName());
    appendPart(sb, getOsVersion());
    appendPart(sb, getOsArch());
    // Null parts are skipped; if nothing was appended, the result is "n/a".
    return sb.length() == 0 ? "n/a" : sb.toString();
  }

  public @NotNull String getJavaVersionInfo() {
    // Parts are appended in this order: VM name, Java version, spec version when kept, then
    // vendor.
    final StringBuilder sb = new StringBuilder(256);
    appendPart(sb, getSystemProperty(SystemProperties.JAVA_VM_NAME));
    appendPart(sb, getSystemProperty(SystemProperties.JAVA_VERSION));
    final String specVersion = getSystemProperty(SystemProperties.JAVA_VM_SPEC_VERSION);
    if (specVersion != null && !"2.4".equals(specVersion)) {
      appendPart(sb, specVersion);
    }
    appendPart(sb, getSystemProperty(SystemProperties.JAVA_VENDOR));
    return sb.length() == 0 ? "n/a" : sb.toString();
  }

  public @Nullable String getJvmOptionsString() {
    if (!meta.hasJvmOptions()) return null;
    // Newlines become spaces first, then each " -" starts a new line, so "-Xmx1g\n-ea -Dx=1"
    // becomes "-Xmx1g\n-ea\n-Dx=1".
    return StringUtil.replace(
            meta.getJvmOptions().replace('\n', ' '), " -", "\n-");
  }


  @Override
  public @NotNull IndexIterator indexIterator() {
    return createEmptyIterator();
  }

  /**
   * Each non-null part goes through appendWithSeparator with "; " as the separator.
   */
  private static void appendPart(
          final @NotNull StringBuilder sb, final @Nullable String part) {
    if (part != null) {
      StringUtil.appendWithSeparator(sb, part, "; ");
    }
  }

  // The name under which the JFR loader reads the uname text for its platform check.
  public @Nullable String getPlatform() { return getOsName(); }

  /**
   * Same lookup as getJvmProperty, so an absent name gives null.
   */
  public @Nullable String getProperty(final @NotNull String name) { return getJvmProperty(name); }

  // Names under which the loaders and the summary view call the members above.
  public void addProperties(final @NotNull PropertyTableProto meta) { setMeta(meta); }

  /**
   * Like addProperties, this only hands the proto to setMeta.
   */
  public void fromProto(final @NotNull PropertyTableProto meta) { setMeta(meta); }

  public void setAgentOptions(final @Nullable String extraInfo) { setExtraInfo(extraInfo); }

  public @NotNull PropertyTableProto getProperties() { return getMeta(); }

  public @NotNull String getJavaVm() { return getJavaVersionInfo(); }

  public @Nullable String getEnvironment() { return getProcessEnvironment(); }

  public @Nullable String getVmOptions() { return getJvmOptionsString(); }

  public @Nullable String getGcName() { return getGarbageCollectorNames(); }

  public @NotNull String getOperatingSystem() { return getOsDescription(); }

  /**
   * Returns a new HashMap with Object values, so callers can change it without touching this
   * table's map.
   */
  public @NotNull Map<String, Object> getSystemProperties() { return new HashMap<>(jvmProperties); }

  /**
   * This overload takes a Property and resolves it through its key, while the String overload
   * looks the name up directly.
   */
  public @Nullable String getProperty(final SystemProperties.@NotNull Property property) { return getSystemProperty(property); }
}
