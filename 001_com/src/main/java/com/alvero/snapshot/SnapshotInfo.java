/*
 * Describes a snapshot: its storage format, a protobuf header and whether it carries object ids.
 * open first asks the HPROF snapshot loader for the info and, when that yields null, reads up to
 * 64 leading bytes to recognise vanilla HPROF, portable heap dump or JFR signatures. Other
 * constructors build the same info from a parsed header, a key-value metadata map or a bare
 * format. validate then rejects snapshots in any other format whose version is not in the
 * supported list, while the version predicates and icon lookups read the stored header and format.
 */
package com.alvero.snapshot;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.annotations.Preconditions2;
import com.alvero.protocol.generated.SnapshotHeaderProto;
import com.alvero.allocation.StorageFormat;
import com.alvero.heapdump.phd.HprofSnapshotLoader;
import com.alvero.heapdump.phd.PhdLoader;
import com.alvero.jfr.events.JfrLoader;
import com.alvero.support.FileUtils;
import com.alvero.support.SnapshotException;
import com.alvero.support.Strings;
import com.alvero.ui.DefaultIcons;
import com.alvero.ui.IconSet;
import com.alvero.ae.ai.svgicons.HiDpiIcon;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.swing.Icon;

import static com.alvero.allocation.StorageFormat.HPROF_VANILLA;
import static com.alvero.allocation.StorageFormat.HPROF_ALVERO;
import static com.alvero.allocation.StorageFormat.JFR;
import static com.alvero.allocation.StorageFormat.PHD;

public final class SnapshotInfo {
  /** Latest supported snapshot version. */
  public static final int MAX_SUPPORTED_VERSION = 95;
  @NotNull
  public final StorageFormat storageFormat;
  @NotNull
  public final SnapshotHeaderProto header;

  /** Whether the snapshot has object ids. */
  public final boolean hasOids;

  /** Set from bit 0x8 of the snapshot flags; the pre-9.4 loader reads it as the CPU tracing mode. */
  boolean cpuTracing = false;

  /** The header, under the name the snapshot lists read it. */
  @NotNull
  public final SnapshotHeaderProto descriptor;

  /**
   * Tries the HPROF loader first; only when it returns null is the file read through this class's
   * own signature detection.
   */
  public static
  @NotNull
  SnapshotInfo open(@NotNull final File file) {

    SnapshotInfo info;
    if ((info = HprofSnapshotLoader.readSnapshotHeader(file)) != null) {
      return info;
    }

    // The reader is closed by try-with-resources, and an IOException is rethrown as
    // SnapshotException naming the file's absolute path.
    try (SnapshotReader reader = new SnapshotReader(file, 1024, 0L)) {
      return new SnapshotInfo(reader);
    }
    catch (IOException e) {
      throw new SnapshotException("Cannot read the snapshot " + file.getAbsolutePath(), e);
    }
  }

  /**
   * Accepts only Java-type headers, otherwise throws; object ids count as present when the
   * header's oid count is positive.
   */
  public SnapshotInfo(final @NotNull SnapshotHeaderProto header) {
    if (header.getType() != SnapshotHeaderProto.Type.TYPE_JAVA) {
      throw new SnapshotException("Not a Nimbus Analyzer snapshot");
    }
    storageFormat = HPROF_ALVERO;
    this.header = header;
    this.descriptor = header;
    hasOids = header.getOidCount() > 0;
  }

  private SnapshotInfo(final @NotNull SnapshotReader reader) {
    StringBuilder builder = new StringBuilder();
    byte[] firstBytes = new byte[64]; // leading bytes of the file, used to detect the format
    int len = 0;
    // Reads one byte at a time until 64 bytes are collected or, from the second byte on, a byte 26
    // appears; a buffer starting with 'J' ignores 26, so a "JAVA PROFILE" signature keeps reading
    // to 64 bytes.
    for (; ; ) {
      int b = reader.readUnsignedByte();
      if (len > 0 && firstBytes[0] != 'J' && b == 26) {
        // end-of-text marker ends the signature unless the file starts with 'J'
        break;
      }
      builder.append((char) b);
      firstBytes[len++] = (byte) b;
      if (builder.length() == firstBytes.length) {
        break;
      }
    }
    SnapshotHeaderProto.Builder headerBuilder = SnapshotHeaderProto.newBuilder();
    String signature = builder.toString();
    if (signature.startsWith("JAVA PROFILE")) {
      storageFormat = HPROF_VANILLA;

      boolean createdByProfiler = false;
      // Reads the bytes from offset 31 onward: if the first of them is 14, one int is skipped, and
      // a following length of 6 selects reading a flags int whose bit 2 marks a profiler-written
      // file.
      try (DataInputStream is = new DataInputStream(new ByteArrayInputStream(firstBytes, 31, len - 31))) {
        if (is.readByte() == 14) {
          is.readInt();
          int bodyLen = is.readInt();
          if (bodyLen == 6) {
            int flag = is.readInt();
            if ((flag & 2) != 0) {
              createdByProfiler = true;
            }
          }
        }
      }
      catch (IOException e) {
        // ignore
      }
      // A read that runs out of bytes ends in the ignored IOException, leaving createdByProfiler
      // false, so the file is treated as a dump with object ids.
      if (createdByProfiler) {
        headerBuilder.setCreatedByVersion("built-in JVM profiler HPROF");
      } else {
        headerBuilder.setCreatedByVersion("built-in JVM dumper (HPROF format snapshot)");
      }
      header = headerBuilder.build();
      descriptor = header;
      // Only profiler-written HPROF is marked as lacking object ids; isVanillaHprof and
      // hasCpuSamples rely on this.
      hasOids = !createdByProfiler;
    }
    else if (PhdLoader.startsWithEmpty(signature)) {
      storageFormat = StorageFormat.PHD;
      headerBuilder.setCreatedByVersion("Portable heap dump");
      header = headerBuilder.build();
      descriptor = header;
      hasOids = true;
    }
    else if (JfrLoader.isJfrFile(signature)) {
      storageFormat = StorageFormat.JFR;
      headerBuilder.setCreatedByVersion("Java Flight Recorder (JFR)");
      header = headerBuilder.build();
      descriptor = header;
      hasOids = false;
    }
    else {
      // Anything not matched above, including text ending early at a byte 26, is rejected here.
      throw new SnapshotException("Not a Nimbus Analyzer snapshot");
    }
  }

  /**
   * Versions 85 to 95 are accepted except 91; for example 91 or 96 make validate throw.
   */
  private static boolean isSupportedVersion(int version) {
    return version == 85 || version == 86 || version == 87 || version == 88
            || version == 89 || version == 90 || version == 92 || version == 93
            || version == 94 || version == 95;
  }

  public SnapshotInfo(final @NotNull HashMap<String, String> profileMeta) {
    storageFormat = HPROF_ALVERO;
    String s = profileMeta.get("header");
    // The header value must contain "Java"; a missing header key fails here with an exception.
    if (!s.contains("Java")) {
      throw new SnapshotException("Not a Nimbus Analyzer snapshot");
    }

    SnapshotHeaderProto.Builder h = SnapshotHeaderProto.newBuilder();
    // Required keys are parsed directly, so a missing snapshot_version, snapshot_flags,
    // sizeof_pointer or oid_count throws during parsing.
    h.setSnapshotVersion(Integer.parseInt(profileMeta.get("snapshot_version")));
    h.setCreatedByVersion(Strings.prefixIfPresent(Preconditions2.requireNonNull(profileMeta.get("created_by_version")), "Created by "));

    String agentVersion = profileMeta.get("agent_version");
    if (agentVersion != null) {
      h.setAgentVersion(agentVersion);
    }

    String platform = profileMeta.get("platform");
    if (platform != null) {
      h.setPlatform(platform);
    }

    // The guid falls back to session_id, and the search id then falls back to the resulting guid.
    String guid = profileMeta.get("session_guid");
    if (guid == null) {
      guid = Preconditions2.requireNonNull(profileMeta.get("session_id"));
    }
    h.setGuid(guid);
    h.setSessionSearchId(Strings.valueOrDefault(profileMeta.get("session_search_id"), guid));
    // The app name falls back to session_name, which must then be present.
    String appName = profileMeta.get("app_name");
    if (appName == null) {
      appName = Preconditions2.requireNonNull(profileMeta.get("session_name"));
    }
    h.setAppName(appName);

    String creationTimeMs = profileMeta.get("creation_time_ms");
    if (creationTimeMs != null) {
      h.setCreationTimeMs(Long.parseLong(creationTimeMs));
    }

    // Only bit 0x8 is kept: flags 12 set cpuTracing, flags 4 leave it false.
    long flags = Long.parseLong(profileMeta.get("snapshot_flags"));
    cpuTracing = (flags & 0x8L) != 0;

    // Trimming lets padded values such as " 8" parse.
    h.setSizeofPointer(Integer.parseInt(profileMeta.get("sizeof_pointer").trim()));
    h.setOidCount(Integer.parseInt(profileMeta.get("oid_count").trim()));

    header = h.build();
    descriptor = header;
    hasOids = header.getOidCount() > 0;
  }

  /**
   * Builds a placeholder info with a "n/a" creator; object ids count as present only for vanilla
   * HPROF and PHD.
   */
  public SnapshotInfo(final @NotNull StorageFormat fakeFormat) {
    storageFormat = fakeFormat;
    hasOids = (fakeFormat == HPROF_VANILLA || fakeFormat == PHD);
    SnapshotHeaderProto.Builder headerBuilder = SnapshotHeaderProto.newBuilder();
    headerBuilder.setCreatedByVersion("n/a");
    header = headerBuilder.build();
    descriptor = header;
  }

  public static
  @NotNull
  SnapshotInfo forFormat(final @NotNull StorageFormat format) {
    return new SnapshotInfo(format);
  }

  /**
   * Returns the creation time stored in the header, or the file's modification time if there is none.
   */
  public static long getCreationTime(final @NotNull File snapshotFile, final @NotNull SnapshotInfo info) {
    return info.header.hasCreationTimeMs() ? info.header.getCreationTimeMs() : snapshotFile.lastModified();
  }

  @NotNull
  public String getCreatedByVersion() {
    return header.getCreatedByVersion();
  }

  public boolean hasOids() {
    return hasOids;
  }

  public boolean isVanillaHprof() {
    // True only for HPROF that the header reader found to be profiler-written; a forFormat
    // placeholder for HPROF_VANILLA has object ids and returns false.
    return storageFormat == HPROF_VANILLA && !hasOids();
  }

  /**
   * The version thresholds below compare the header's snapshot version; hasEndTime, hasMixedFlags
   * and requiresFullThreadMode delegate to them.
   */
  boolean isVersion87OrLater() {
    return getSnapshotVersion() >= 87;
  }

  boolean isVersion88OrLater() {
    return getSnapshotVersion() >= 88;
  }

  public boolean isBeforeVersion94() {
    return getSnapshotVersion() < 94;
  }

  public boolean isBeforeVersion95() {
    return getSnapshotVersion() < 95;
  }

  // The pre-94 reader asks whether thread records carry an end time and mixed flags.
  public boolean hasEndTime() { return isVersion87OrLater(); }

  public boolean hasMixedFlags() { return isVersion88OrLater(); }

  // The table reader forces full thread mode for snapshots older than version 95.
  public boolean requiresFullThreadMode() { return isBeforeVersion95(); }

  public int getSnapshotVersion() {
    return header.getSnapshotVersion();
  }

  /**
   * Returns null rather than a default when the header has no platform set.
   */
  public @Nullable String getPlatform() {
    return header.hasPlatform() ? header.getPlatform() : null;
  }

  /**
   * Vanilla HPROF, PHD and JFR skip the check; any other format, including forFormat placeholders
   * of it, must pass isSupportedVersion.
   */
  public void validate() {
    if (storageFormat == HPROF_VANILLA || storageFormat == PHD || storageFormat == JFR) {
      return;
    }

    if (!isSupportedVersion(getSnapshotVersion())) {
      throw new SnapshotException("The snapshot cannot be opened because\nit was captured with incompatible profiler version.\n\n"
                                  + "Current version: Nimbus Analyzer 2026.3.171"
                                  + "\nSnapshot captured with: " + getCreatedByVersion() + "\n");
    }
  }

  /**
   * Icon matching the snapshot's format.
   */
  public @NotNull Icon getIcon(final @NotNull IconSet icons) {
    // JFR gets its own icon whatever its object ids; other formats choose by hasOids.
    final HiDpiIcon icon;
    if (storageFormat == JFR) {
      icon = icons.jfrIcon;
    } else {
      icon = hasOids() ? icons.oidIcon : icons.plainIcon;
    }
    return icon;
  }

  public static @NotNull Icon getIcon(final @NotNull File snapshot, final @NotNull IconSet icons) {
    // A path that is not a file, or any exception while opening it, yields the default icon.
    if (FileUtils.isFile(snapshot)) {
      try {
        return open(snapshot).getIcon(icons);
      }
      catch (Exception ignore) {
        // fall back to the default icon
      }
    }
    return DefaultIcons.DEFAULT_ICON;
  }

  /** A profiler-written HPROF file (the JVM's own profiler, not a heap dumper) holds CPU samples. */
  public boolean hasCpuSamples() {
    return isVanillaHprof();
  }

  /**
   * True for every vanilla HPROF, unlike isVanillaHprof, which also requires no object ids.
   */
  public boolean isHprof() {
    return storageFormat == HPROF_VANILLA;
  }
}
