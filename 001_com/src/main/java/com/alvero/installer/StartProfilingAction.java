package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;

/**
 * The Profile menu's first entry: the IDE plugin action under the name the menu uses (the welcome
 * screen lists the same four ways to start profiling in the same order).
 */
public final class StartProfilingAction extends IdePluginAction {
  /**
   * This adds nothing to IdePluginAction; it only passes the context on.
   */
  public StartProfilingAction(@NotNull ServiceComponent context) {
    super(context);
  }
}
