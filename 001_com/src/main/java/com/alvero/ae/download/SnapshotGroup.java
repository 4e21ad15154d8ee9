package com.alvero.ae.download;

import com.alvero.annotations.NotNull;

/**
 * Tree node for one session; getSelectedNodes expands it into its visible snapshot entries.
 */
final class SnapshotGroup implements SnapshotItem {
  /**
   * One node per session; neither string can change after construction.
   */
  @NotNull final String guid;
  @NotNull final String displayName;

  public SnapshotGroup(@NotNull String guid, @NotNull String displayName) {
    this.guid = guid;
    this.displayName = displayName;
  }
}
