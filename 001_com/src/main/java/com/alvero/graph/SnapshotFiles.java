/*
 * Works out a snapshot's format and header record in one of four ways: from the part loader's
 * result, from key-value text, from sniffed leading bytes, or from the format alone. open tries
 * MemPartLoader first and falls back to matching the first bytes against HPROF, PHD or JFR
 * prefixes. The query methods read the header's version number and flag bits. validate rejects
 * only profiler-format snapshots whose version is outside the accepted set.
 */
package com.alvero.graph;

import com.alvero.alloc.HeapFormat;
import com.alvero.dump.lookup.PhdMemPartLoader;
import com.alvero.jfr.convert.JfrConverter;
import com.alvero.dump.lookup.MemPartLoader;
import com.alvero.ui.BlankIcon;
import com.alvero.ui.IconSet;
import com.alvero.ui.icon.ImageSet;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.util2.FileAccessException;
import com.alvero.support.FileUtils;
import com.alvero.support.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Header information of a snapshot file: its format and header fields.
 * Does not provide access to the snapshot data.
 */
public final class SnapshotFiles {
  /**
   * Equals the highest version that isSupportedVersion accepts.
   */
  public static final int CURRENT_VERSION = 95;

  @NotNull
  public final HeapFormat format;
  @NotNull
  public final SnapshotHeaderProto header;

  private static boolean isSupportedVersion(final int version) {
    // The accepted set is exactly 85 to 90 and 92 to 95; 91, anything below 85 and anything above
    // 95 are rejected.
    return version == 85 || version == 86 || version == 87 || version == 88 || version == 89 || version == 90 || version == 92 || version == 93 || version == 94 || version == 95;
  }

  @NotNull
  public static SnapshotFiles open(@NotNull final File aFile) {
    // A non-null result from the part loader wins; the file is sniffed directly only when that
    // loader returns null.
    SnapshotFiles snapshotAndParts = MemPartLoader.readHeader(aFile);
    if (snapshotAndParts != null) {
      return snapshotAndParts;
    }

    try (final DataReader input = new DataReader(aFile, 1024, 0L)) {
      return new SnapshotFiles(input);
    } catch (IOException e) {
      // I/O failures are rewrapped with the absolute path, and try-with-resources closes the
      // reader in both outcomes.
      throw new FileAccessException("Cannot read the snapshot " + aFile.getAbsolutePath(), e);
    }
  }

  /**
   * Only TYPE_JAVA headers are accepted, and the format is always HPROF_ALVERO.
   */
  public SnapshotFiles(@NotNull final SnapshotHeaderProto header) {
    if (header.getType() != SnapshotHeaderProto.Type.TYPE_JAVA) {
      throw new FileAccessException("Not a Nimbus Java Profiler snapshot");
    }

    this.format = HeapFormat.HPROF_ALVERO;
    this.header = header;
  }

  public SnapshotFiles(@NotNull final HashMap<String, String> map) {
    this.format = HeapFormat.HPROF_ALVERO;

    // A missing "header" key makes map.get return null, so this call throws NullPointerException
    // rather than FileAccessException.
    if (!map.get("header").contains("Java")) {
      throw new FileAccessException("Not a Nimbus Java Profiler snapshot");
    }
    SnapshotHeaderProto.Builder builder = SnapshotHeaderProto.newBuilder();

    // snapshot_version, snapshot_flags, sizeof_pointer and oid_count must be present and numeric
    // or parsing throws; only the last two are trimmed first.
    builder.setSnapshotVersion(Integer.parseInt(map.get("snapshot_version")));

    {
      String startsWith = Objects.requireNonNull(map.get("created_by_version"));
      builder.setCreatedByVersion(StringUtils.removePrefix(startsWith, "Created by "));
    }

    String version = map.get("agent_version");
    if (version != null) {
      builder.setAgentVersion(version);
    }

    String platform = map.get("platform");
    if (platform != null) {
      builder.setPlatform(platform);
    }

    // session_guid takes precedence; if it is absent, session_id must exist or requireNonNull
    // throws.
    String guid = map.get("session_guid");
    if (guid == null) {
      guid = Objects.requireNonNull(map.get("session_id"));
    }
    builder.setGuid(guid);

    {
      String search_id = map.get("session_search_id");
      // Uses the guid resolved just above as the fallback, so this step must come after it.
      builder.setSessionSearchId(StringUtils.defaultIfNull(search_id, guid));
    }

    {
      String name = map.get("app_name");
      // app_name takes precedence; session_name is then required.
      if (name == null) {
        name = Objects.requireNonNull(map.get("session_name"));
      }
      builder.setAppName(name);
    }

    {
      String creationStr = map.get("creation_time_ms");
      // When the key is absent, hasCreationTimeMs stays false and getCreationTime falls back to
      // the file's modification time.
      if (creationStr != null) {
        builder.setCreationTimeMs(Long.parseLong(creationStr));
      }
    }

    builder.setSnapshotFlags(Long.parseLong(map.get("snapshot_flags")));
    builder.setSizeofPointer(Integer.parseInt(map.get("sizeof_pointer").trim()));
    builder.setOidCount(Integer.parseInt(map.get("oid_count").trim()));

    header = builder.build();
  }

  private SnapshotFiles(final DataReader input) {
    StringBuilder pureHeader = new StringBuilder();
    byte[] bytes = new byte[64];
    int i = 0;
    // read up to 64 header bytes; unless the header starts with 'J', byte 26 ends it
    while (true) {
      int c = input.readUnsignedByte();
      // The i > 0 test keeps byte 26 when it is the very first byte. Once bytes[0] is 'J', byte 26
      // no longer stops the scan and it runs to 64 bytes.
      if (i > 0 && bytes[0] != 'J' && c == 26) {
        break;
      }
      pureHeader.append((char) c);
      bytes[i++] = (byte) c;
      // pureHeader and bytes grow in step, so this cap also keeps bytes[i++] within the 64-byte
      // array.
      if (pureHeader.length() == bytes.length) {
        break;
      }
    }

    SnapshotHeaderProto.Builder builder = SnapshotHeaderProto.newBuilder();

    String header = pureHeader.toString();
    // Each byte is mapped directly to one char, so the prefix test compares raw byte values.
    if (header.startsWith("JAVA PROFILE")) {
      this.format = HeapFormat.HPROF_VANILLA;

      boolean alvero = false;
      // The bytes from offset 31 on are read as big-endian ints. With fewer bytes the reads fail,
      // and the empty catch leaves alvero false.
      try (final DataInputStream decrypted = new DataInputStream(new ByteArrayInputStream(bytes, 31, i - 31))) {
        if (decrypted.readByte() == 0xe) {
          // The int after the marker byte is skipped; only the following tag and the next int's
          // 0x02 bit are checked.
          decrypted.readInt();
          int tag = decrypted.readInt();
          int HPROF_FLAG_JAVA = 0x02;
          if (tag == 6 && (decrypted.readInt() & HPROF_FLAG_JAVA) != 0) {
            alvero = true;
          }
        }
      } catch (IOException ignored) {
      }

      // Only the marked case leaves the flags at 0, which makes isVanillaHprof true. The unmarked
      // case sets flag 0x01, so isJvmDumped is true and isVanillaHprof false.
      if (alvero) {
        builder.setCreatedByVersion("built-in JVM profiler HPROF");
      } else {
        builder.setCreatedByVersion("built-in JVM dumper (HPROF format snapshot)");
        builder.setSnapshotFlags(1);
      }
      this.header = builder.build();
      return;
    }
    // HPROF is checked first, then PHD, then JFR. Each branch returns after assigning both final
    // fields, so reaching the throw means no prefix matched.
    if (PhdMemPartLoader.acceptsPrefix(header)) {
      this.format = HeapFormat.PHD;
      builder.setCreatedByVersion("Portable heap dump");
      builder.setSnapshotFlags(1);
      this.header = builder.build();
      return;
    }
    if (JfrConverter.isFlrFile(header)) {
      this.format = HeapFormat.JFR;
      builder.setCreatedByVersion("Java Flight Recorder (JFR)");
      this.header = builder.build();
      return;
    }

    throw new FileAccessException("Not a Nimbus Java Profiler snapshot");
  }

  public SnapshotFiles(@NotNull final HeapFormat aFormat) {
    this.format = aFormat;

    // Vanilla HPROF and PHD get flag 0x01 and every other format gets 0. For example,
    // forFormat(HeapFormat.JFR) gives flags 0, so isJvmDumped is false.
    long sssFlags = aFormat == HeapFormat.HPROF_VANILLA || aFormat == HeapFormat.PHD ? 1 : 0;
    this.header = SnapshotHeaderProto.newBuilder().setCreatedByVersion("n/a").setSnapshotFlags(sssFlags).build();
  }

  @NotNull
  public static SnapshotFiles forFile(@NotNull final File file) { return open(file); }

  public static SnapshotFiles forFormat(@NotNull HeapFormat format) {
    return new SnapshotFiles(format);
  }

  public static long getCreationTime(@NotNull final File aFile, @NotNull final SnapshotFiles aInfo) {
    // Prefers the stored creation time; File.lastModified returns 0 when the file is missing or
    // unreadable.
    if (aInfo.header.hasCreationTimeMs()) {
      return aInfo.header.getCreationTimeMs();
    }

    return aFile.lastModified();
  }

  @NotNull
  public String getCreatedByVersion() {
    String createdByVersion = header.getCreatedByVersion();
    if (createdByVersion == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return createdByVersion;
  }

  /**
   * Returns whether snapshot flag 0x01 is set, as for snapshots written by the JVM's own dumper.
   */
  public boolean isJvmDumped() {
    long snapshotFlags = getSnapshotFlags();
    int SnapshotFlag_JVM_CRASH = 0x01;
    return (snapshotFlags & SnapshotFlag_JVM_CRASH) != 0;
  }

  public boolean hasExtendedFlag() {
    long snapshotFlags = getSnapshotFlags();
    int SnapshotFlag_EXTENDED_INFO = 0x2000;
    // Tests one header bit regardless of format; for example, flags 0x2001 make both this and
    // isJvmDumped true.
    return (snapshotFlags & SnapshotFlag_EXTENDED_INFO) != 0;
  }

  public boolean isVanillaHprof() {
    // With the sniffing constructor, only an HPROF header carrying the marker satisfies this,
    // since the unmarked case sets flag 0x01.
    return format == HeapFormat.HPROF_VANILLA && !isJvmDumped();
  }

  /**
   * Headers built by sniffing or by format have no version, so they read as 0 in these checks.
   */
  // The pre-94 table reader asks whether thread records carry allocation and retained sizes.
  public boolean hasAllocSizes() { return supportsVersion87(); }

  public boolean hasRetainedSizes() { return supportsVersion88(); }

  boolean supportsVersion87() {
    return getSnapshotVersion() >= 87;
  }

  boolean supportsVersion88() {
    return getSnapshotVersion() >= 88;
  }

  public boolean isBeforeVersion94() {
    // A version of 0 counts as before both 94 and 95, so isCompressed, hasTrailer and
    // requiresFullThreadMode all report true for sniffed or format-built headers.
    return getSnapshotVersion() < 94;
  }

  public boolean isBeforeVersion95() {
    return getSnapshotVersion() < 95;
  }

  public int getSnapshotVersion() {
    return header.getSnapshotVersion();
  }

  public long getSnapshotFlags() {
    return header.getSnapshotFlags();
  }

  @Nullable
  public String getPlatform() {
    // Returns null when the field is unset instead of the header's default value.
    return header.hasPlatform() ? header.getPlatform() : null;
  }

  public void validate() {
    // These formats skip the version check; their headers carry version 0, which
    // isSupportedVersion would reject.
    if (format == HeapFormat.HPROF_VANILLA || format == HeapFormat.PHD || format == HeapFormat.JFR) {
      return;
    }

    if (isSupportedVersion(getSnapshotVersion())) {
      return;
    }

    // The message ends with the header's created-by text, which for map-built headers has had any
    // "Created by " prefix handled when it was built.
    throw new FileAccessException("The snapshot cannot be opened because\nit was captured with incompatible profiler version.\n\nCurrent version: Nimbus Java Profiler 2024.9-b159\nSnapshot captured with: "
        + getCreatedByVersion() + "\n");
  }

  @NotNull
  public Icon getIcon(@NotNull final IconSet sharedIcons) {
    // Snapshots with flag 0x01 set get the memory tab icon; all others get the CPU tab icon.
    Icon icon = isJvmDumped() ? sharedIcons.memoryTabIcon : sharedIcons.cpuTabIcon;
    if (icon == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return icon;
  }

  @NotNull
  public static Icon getIconForFile(@NotNull final File f, @NotNull final IconSet icons) {
    // Non-snapshot files, and any exception from open or getIcon, fall through to the blank
    // default icon, so read errors never escape this method.
    if (FileUtils.isSnapshotFile(f)) {
      try {
        SnapshotFiles info = SnapshotFiles.open(f);
        Icon icon = info.getIcon(icons);
        if (icon != null) {
          return icon;
        }
      } catch (Exception ignore) {}
    }
    BlankIcon icon = BlankIcon.DEFAULT_ICON;
    if (icon != null) {
      return icon;
    }
    throw new IllegalStateException("Method must not return null");
  }

  // Names under which the loaders call the members above: the pre-94 layout is the one read by
  // ProfileTableWriter.
  @NotNull
  public static SnapshotFiles of(@NotNull final File aFile) { return open(aFile); }

  /**
   * Depends only on the version; the format plays no part.
   */
  public boolean isCompressed() { return isBeforeVersion94(); }

  /**
   * This and isTruncated both delegate to isVanillaHprof, so they always return the same value.
   */
  public boolean isDumpValid() { return isVanillaHprof(); }

  public boolean isTruncated() { return isVanillaHprof(); }

  // Snapshots before version 94 keep their annotation in a trailer at the file end.
  public boolean hasTrailer() { return isBeforeVersion94(); }

  // The table reader forces full thread mode for snapshots older than version 95.
  public boolean requiresFullThreadMode() { return isBeforeVersion95(); }
}
