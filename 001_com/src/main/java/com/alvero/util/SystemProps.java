package com.alvero.util;

import com.alvero.annotations.NotNull;
import com.alvero.support.SystemProperties;

/** The system property helpers of {@link SystemProperties} under the name the SSH connection uses. */
public final class SystemProps extends SystemProperties {
  private SystemProps() {
  }

  /** The names of the system properties that start with the prefix. */
  public static @NotNull String[] namesWithPrefix(@NotNull String prefix) {
    // Only a renaming; the matching rules are those of getPropertyKeysWithPrefix.
    return getPropertyKeysWithPrefix(prefix);
  }
}
