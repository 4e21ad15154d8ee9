package com.alvero.ui;

import com.alvero.annotations.NotNull;

/** SplitPanel under the name the inspections panel uses (SplitView.Orientation is its Orientation). */
public class SplitView extends SplitPanel {
  public SplitView(@NotNull Orientation orientation) {
    // Passes the orientation on unchanged; this class adds no behaviour.
    super(orientation);
  }
}
