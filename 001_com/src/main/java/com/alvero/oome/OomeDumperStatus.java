package com.alvero.oome;

import com.alvero.annotations.NotNull;

/**
 * Whether the profiled VM dumps its heap on OutOfMemoryError, as the agent reports it: 1 enabled,
 * 0 disabled, any other value unknown (see runtime/OomeDumper.getStatus).
 */
public enum OomeDumperStatus {
  ENABLED,
  DISABLED,
  UNKNOWN;

  /**
   * Maps 1 to ENABLED and 0 to DISABLED; any other code, such as -1, gives UNKNOWN.
   */
  public static @NotNull OomeDumperStatus of(int status) {
    return status == 1 ? ENABLED : status == 0 ? DISABLED : UNKNOWN;
  }

  public static @NotNull OomeDumperStatus fromProto(int status) { return of(status); }
}
