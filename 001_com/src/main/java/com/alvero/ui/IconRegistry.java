package com.alvero.ui;

import com.alvero.annotations.NotNull;

/** The help topics of the monitor views, under the names those views register their items by. */
public final class IconRegistry {
  private IconRegistry() {
  }

  public static final class Icons {
    /**
     * Despite the class names these are help pages, not icons. Each is read from ActionResources
     * when the class loads.
     */
    @NotNull public static final HelpText MONITOR_PROFILING = ActionResources.JavaProfilerTopics.monitorProfiling;
    @NotNull public static final HelpText WAIT_TREE_ALL = ActionResources.JavaProfilerTopics.monitorWaitTreeAllThreadsMerged;
    @NotNull public static final HelpText WAIT_TREE_BY_THREAD = ActionResources.JavaProfilerTopics.monitorWaitTreeByThread;
    @NotNull public static final HelpText MONITORS_FLAME_GRAPH = ActionResources.JavaProfilerTopics.monitorFlameGraph;

    private Icons() {
    }
  }
}
