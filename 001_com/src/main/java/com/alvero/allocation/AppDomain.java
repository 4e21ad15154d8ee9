/*
 * Models an application domain as a graph node keyed by its timestamp. Equality, hash code and
 * ordering use only the timestamp, so two domains with different names but equal timestamps
 * collide in sets and maps. The name is what AppDomainPathResolver matches, and that resolver
 * fills in appPath afterwards.
 */
package com.alvero.allocation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Utils;

/**
 * Represents .NET appdomain
 */
public final class AppDomain extends CachedNodeRef {

  public final static AppDomain UNKNOWN_DOMAIN = new AppDomain("UNKNOWN", -1L);

  @NotNull
  private final String name;
  private final long timestamp;

  @Nullable2
  public String appPath;

  public AppDomain(@NotNull String name, long timestamp) {
    this.name = name;
    this.timestamp = timestamp;
  }

  @NotNull
  public String getName() {
    return name;
  }

  @Override
  public boolean isPendingFinalization() {
    return true;
  }

  /**
   * Every domain sorts before any Module; any other argument is cast, so it must be an AppDomain.
   */
  public int compareTimestamps(@NotNull CachedNodeRef that) {
    if (that instanceof Module) return -1;
    final AppDomain thatDomain = (AppDomain) that;
    return Utils.compareLong(timestamp, thatDomain.timestamp);
  }

  /**
   * Domains with equal timestamps are considered equal.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof AppDomain)) return false;
    AppDomain appDomain = (AppDomain) o;
    return timestamp == appDomain.timestamp;
  }

  @Override
  public int hashCode() {
    return Long.hashCode(timestamp);
  }

  @Override
  public int compareTo(@NotNull CachedNodeRef that) {
    return compareTimestamps(that);
  }
}
