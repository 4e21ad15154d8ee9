package com.alvero.ui.menu;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * The view of a captured snapshot as actions see it when they open a further panel in it
 * (ae/calltree/ViewEventsAction): its builder adds the panel as a new tab of the view.
 */
public interface MenuHost {
  @NotNull Builder getBuilder();

  /** Adds a titled panel to the host view. */
  interface Builder {
    /**
     * The title and the panel are required; the icon may be null.
     */
    void addPanel(@NotNull String title, @Nullable Icon icon, @NotNull JComponent panel);
  }
}
