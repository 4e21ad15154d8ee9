package com.alvero.ui;

import com.alvero.ae.widget.InfoPanel;
import com.alvero.annotations.NotNull;

/**
 * A profiling area's tab panel (the monitor profiling panel extends it): its info header is the
 * tab bar's painter.
 */
public abstract class ProfilingPanel extends ProfilerPanel {

  @NotNull
  protected final InfoPanel createInfoPanel() {
    // Returns the tab bar's painter each time, not a new panel.
    return getTabPainter();
  }
}
