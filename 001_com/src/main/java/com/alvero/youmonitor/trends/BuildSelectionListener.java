package com.alvero.youmonitor.trends;

import com.alvero.annotations.NotNull;
import com.alvero.youmonitor.eventdata.BuildInfo;

/**
 * Told when the user selects a build in the trends table.
 */
public interface BuildSelectionListener {
  /**
   * Called with the chosen build, which is never null.
   */
  void buildSelected(@NotNull BuildInfo build);
}
