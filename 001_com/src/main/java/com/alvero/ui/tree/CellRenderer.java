package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.ActionContext;

import javax.swing.JComponent;

/**
 * A cell renderer under the names the timeline and the styled-text cells use: render builds the
 * cell, getAlignment places it; the table asks through the ae.tree.CellRenderer members, which
 * hand on to these.
 */
public interface CellRenderer<T> extends com.alvero.ae.tree.CellRenderer<T> {
  @NotNull
  JComponent render(@NotNull ActionContext<? extends T> context);

  @NotNull
  Alignment getAlignment();

  @Override
  @NotNull
  default JComponent createComponent(@NotNull ActionContext<? extends T> context) {
    return render(context);
  }

  @Override
  @NotNull
  default HorizontalAlignment getHorizontalAlignment() {
    // Maps by constant name, so each Alignment needs a HorizontalAlignment of the same name, or
    // valueOf throws IllegalArgumentException.
    return HorizontalAlignment.valueOf(getAlignment().name());
  }

  /** Horizontal placement of the cell; the same constants as {@link HorizontalAlignment}. */
  enum Alignment {
    /**
     * Keep these names matching HorizontalAlignment's constants.
     */
    LEFT, RIGHT, CENTER, FILL
  }
}
