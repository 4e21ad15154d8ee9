package com.alvero.ae.download;

import com.alvero.annotations.NotNull;

/**
 * Tree node for one session; getSelectedNodes expands it into its visible snapshot entries.
 */
final class SessionGroup implements SnapshotItem {
  @NotNull final String directory;
  @NotNull final String label;

  public SessionGroup(@NotNull String directory, @NotNull String label) {
    this.directory = directory;
    this.label = label;
  }
}
