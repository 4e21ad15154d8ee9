package com.alvero.client;

import com.alvero.annotations.NotNull;

/**
 * Holds the default name pattern used for snapshots.
 */
public class SnapshotNameConstants {

  /**
   * Default snapshot name pattern with the {app_name} and {date} placeholders.
   */
  @NotNull
  public static final String SNAPSHOT_NAME_PATTERN = "{app_name}-{date}";
}
