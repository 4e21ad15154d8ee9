/*
 * Maps architecture spellings from system properties, tool output, JDK release files and loose
 * program names onto fixed constants. Three constants mean the architecture is unknown, two of
 * them with a 32- or 64-bit hint. The running JVM's value is parsed once at class load and
 * returned by detect and current. orElse lets a caller chain detection sources, keeping a bitness
 * hint when a later source finds nothing.
 */
package com.alvero.support;

import com.alvero.annotations.NotNull;
import lombok.SneakyThrows;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;
import java.util.function.Supplier;

public enum CpuArch {
  UNKNOWN("unknown", false),
  UNKNOWN_32("unknown-32", false),
  UNKNOWN_64("unknown-64", true),
  X86_32("x86-32", false),
  X86_64("x86-64", true),
  ARM_32("arm32", false),
  ARM_64("arm64", true),
  RISCV_64("riscv64", true);

  /**
   * Resolved once during class initialization from the OS_ARCH property, with an empty default.
   */
  @NotNull
  private static final CpuArch detected = fromArchName(SystemProperties.OS_ARCH.getValue(""));

  @NotNull
  private final String name;

  private final boolean is64Bit;

  CpuArch(@NotNull String name, boolean is64Bit) {
    this.name = name;
    this.is64Bit = is64Bit;
  }

  /**
   * Whether architecture for sure is 64-bit.
   */
  public boolean is64Bit() {
    // UNKNOWN_64 counts as 64-bit and UNKNOWN_32 as 32-bit, while UNKNOWN answers false to both
    // checks.
    return this != UNKNOWN && is64Bit;
  }

  /**
   * Whether architecture for sure is 32-bit.
   */
  public boolean is32Bit() {
    return this != UNKNOWN && !is64Bit;
  }

  public boolean isArm() {
    return this == ARM_32 || this == ARM_64;
  }

  public boolean isX86() {
    return this == X86_32 || this == X86_64;
  }

  public boolean isRiscV() {
    return this == RISCV_64;
  }

  /**
   * @return current OS architecture
   */
  @NotNull
  public static CpuArch detect() {
    return detected;
  }

  /**
   * @return the specific (not unknown) architectures
   */
  @NotNull
  /** The architecture of the running JVM, as {@link #detect()}. */
  public static CpuArch current() {
    return detect();
  }

  public static CpuArch parse(@NotNull String name) {
    return fromName(name);
  }

  public static CpuArch[] supported() {
    // A new array each call, so callers may change it; the unknown constants are left out.
    return new CpuArch[] {X86_64, X86_32, ARM_64, ARM_32, RISCV_64};
  }

  public boolean isUnknown() {
    return this == UNKNOWN || this == UNKNOWN_32 || this == UNKNOWN_64;
  }

  @NotNull
  public String getName() {
    return name;
  }

  /**
   * @param name the name returned by {@link #getName()}
   *
   * @return {@link #UNKNOWN} if not matched
   */
  @NotNull
  public static CpuArch fromName(@NotNull String name) {
    // Compares against the constant's own name such as "x86-64", not os.arch spellings such as
    // "x86_64", which go through fromArchName.
    for (CpuArch arch : values()) {
      if (arch.name.equals(name)) {
        return arch;
      }
    }
    return UNKNOWN;
  }

  @NotNull
  @SneakyThrows
  public static <E extends Exception> CpuArch fromNameOrThrow(@NotNull String archName, @NotNull Supplier<E> ee) {
    final CpuArch arch = fromName(archName);
    if (!arch.isUnknown()) {
      return arch;
    }
    throw ee.get();
  }

  /**
   * Detect arch from programName anyway.
   */
  @NotNull
  public static CpuArch fromLooseName(@NotNull String programName) {
    if (programName.isEmpty()) {
      return UNKNOWN;
    }
    // Only x86-64 and RISC-V are recognized here: "foo-x86_64.exe" gives X86_64, "tool 64-Bit"
    // gives UNKNOWN_64, and any other non-empty name gives UNKNOWN_32.
    if (programName.contains("amd64") || programName.contains("amd64-64") || programName.contains("x86_64")) {
      return X86_64;
    }
    if (programName.contains("riscv")) {
      return RISCV_64;
    }
    return programName.contains("64-Bit") ? UNKNOWN_64 : UNKNOWN_32;
  }

  @NotNull
  public static CpuArch fromOsInfo(@NotNull String osInfo) {
    String prefix = "os.arch = ";
    // The first line starting with "os.arch = " after trimming wins, so "  os.arch = aarch64"
    // yields ARM_64.
    for (String line : osInfo.split("\n")) {
      String s = line.trim();
      if (s.startsWith(prefix)) {
        return fromArchName(Strings.substringAfter(s, prefix));
      }
    }
    return UNKNOWN;
  }

  @NotNull
  public static CpuArch fromJavaHome(@NotNull String javaHome) {
    // For a javaHome of /opt/jdk/jre this is /opt/jdk, and the release file read is its sibling
    // /opt/release.
    final Path releaseFile = Paths.get(javaHome).getParent();
    if (releaseFile != null) {
      final Path releasePath = releaseFile.resolveSibling("release");
      if (Files.isRegularFile(releasePath)) {
        Properties p = new Properties();
        try (InputStream is = Files.newInputStream(releasePath)) {
          p.load(is);
          // A missing OS_ARCH key goes through Strings.nullToEmpty; any exception while reading or
          // parsing leads to the UNKNOWN result below.
          return fromArchName(Strings.unquote(Strings.nullToEmpty(p.getProperty("OS_ARCH"))));
        } catch (Exception ignore) {
        }
      }
    }
    return UNKNOWN;
  }

  /**
   * Detects CPU architecture from archName, which is usually obtained via {@link SystemProperties#OS_ARCH}.
   *
   * @return architecture if it is detected, {@link #UNKNOWN} otherwise
   */
  @NotNull
  private static CpuArch fromArchName(@NotNull String archName) {
    if (Strings.isBlank(archName)) {
      return UNKNOWN;
    }

    switch (archName) {
      case "x86_64":
      case "amd64":
        return X86_64;
      case "x86":
      case "i386":
      case "i586":
        return X86_32;
      case "aarch64":
      case "arm64":
        return ARM_64;
      case "arm":
        return ARM_32;
      case "riscv64":
        return RISCV_64;
      default:
    }

    // Unmatched names keep only a bitness hint: "ppc64le" gives UNKNOWN_64 and "s390" gives
    // UNKNOWN_32.
    return archName.contains("64") ? UNKNOWN_64 : UNKNOWN_32;
  }

  /**
   * This method is relevant only for the {@link #UNKNOWN} cases.
   */
  @NotNull
  public CpuArch orElse(@NotNull Supplier<CpuArch> ca) {
    // Known architectures return themselves without calling the supplier; UNKNOWN takes whatever
    // the supplier returns, while UNKNOWN_32 and UNKNOWN_64 take it unless it is plain UNKNOWN,
    // keeping their hint.
    if (this == UNKNOWN) {
      return ca.get();
    } else if (this == UNKNOWN_32 || this == UNKNOWN_64) {
      CpuArch archOrUnknown = ca.get();
      CpuArch arch = archOrUnknown != UNKNOWN ? archOrUnknown : this;
      return arch;
    } else {
      return this;
    }
  }

  @Override
  public String toString() {
    return getName();
  }
}
