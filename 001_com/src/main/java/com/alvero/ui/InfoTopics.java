package com.alvero.ui;

import com.alvero.annotations.NotNull;

/** Help topics of the snapshot comparison views, as the {@link ActionResources} pages. */
public final class InfoTopics {
  /**
   * Not instantiable. Both fields take the ActionResources pages' values when the class loads.
   */
  private InfoTopics() {}

  /** The merged callees list of a comparison. */
  @NotNull public static final HelpText CALLEE_LIST_INFO = ActionResources.cpuCalleeListView;

  /** The comparison of two performance snapshots. */
  @NotNull public static final HelpText PERFORMANCE_INFO = ActionResources.comparePerfSnapshots;
}
