package com.alvero.ui;

import com.alvero.annotations.NotNull;

/** Help pages under the names the views and filter panels use (the pages stand in {@link ActionResources}). */
public final class HelpTopics {
  /**
   * Each constant is the ActionResources field's value at the time this class is first loaded.
   */
  @NotNull public static final HelpText TELEMETRY = ActionResources.telemetry;
  @NotNull public static final HelpText EVENTS = ActionResources.JavaProfilerTopics.eventKinds;
  @NotNull public static final HelpText FILTERS = ActionResources.filters;
  @NotNull public static final HelpText ALLOCATIONS = ActionResources.allocationProfiling;

  private HelpTopics() {}

  /** The snapshot file formats. */
  public static final class Formats {
    /**
     * The help pages of the HPROF and PHD heap snapshot formats.
     */
    @NotNull public static final HelpText HPROF = ActionResources.JavaProfilerTopics.hprof;
    @NotNull public static final HelpText PHD = ActionResources.JavaProfilerTopics.phd;

    private Formats() {}
  }
}
