/*
 * Describes the host a process ran on, read from Attributes by create. Equality and hashing use
 * only hostId, so two instances with the same id but different names or OS values count as equal
 * and collapse in hash sets. The getters guard against empty or non-positive values.
 */
package com.alvero.youmonitor.events;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.attributes.Attribute;
import com.alvero.youmonitor.attributes.Attributes;

import java.util.Objects;

public class SystemInfo implements Attribute {
  @NotNull
  public final String hostName;
  @NotNull
  public final String hostId;
  @NotNull
  public final String os;
  @NotNull
  public final String osVersion;
  @NotNull
  public final String arch;
  /**
   * Private so callers go through getCpuCount, which never returns less than 1.
   */
  private final int cpuCount;

  private SystemInfo(@NotNull String hostName, @NotNull String hostId,
                     @NotNull String os, @NotNull String osVersion, @NotNull String arch,
                     int cpuCount) {
    this.hostName = hostName;
    this.hostId = hostId;
    this.os = os;
    this.osVersion = osVersion;
    this.arch = arch;
    this.cpuCount = cpuCount;
  }

  @NotNull
  public static SystemInfo create(@NotNull Attributes attributes) {
    return new SystemInfo(
      attributes.getString("hostName"),
      attributes.getString("hostId"),
      attributes.getString("os"),
      attributes.getString("osVersion"),
      attributes.getString("arch"),
      attributes.getInt("cpuCount")
    );
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    SystemInfo that = (SystemInfo) o;
    return Objects.equals(hostId, that.hostId);
  }

  @Override
  public int hashCode() {
    return Objects.hash(hostId);
  }

  @NotNull
  public String getHostName() {
    // An empty name falls back to the fixed label Host-1, so displays never show a blank host.
    return this.hostName.isEmpty() ? "Host-1" : this.hostName;
  }

  public int getCpuCount() {
    // A count of 0 or below reports 1: 0 gives 1, while 8 stays 8.
    return Math.max(1, this.cpuCount);
  }
}
