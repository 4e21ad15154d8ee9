package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ui.ElementMap;

import javax.swing.JComponent;

/**
 * A cell renderer that builds its cell as styled text ({@link com.alvero.ui.ElementBuilder}): the
 * table asks it through the {@link CellRenderer} members, which hand on to build and getAlignment.
 */
public interface ElementSpec<ElementType> extends CellRenderer<ElementType> {
  /** The elements placed in the built text, by the action group they were added for. */
  @NotNull
  ElementMap<ActionGroup<?>, ElementType> getElements();

  /**
   * Gets the row through the context; the component it returns is the cell the table shows,
   * unwrapped. Implementations still supply getAlignment.
   */
  @NotNull
  JComponent build(@NotNull ActionContext<? extends ElementType> context);

  /** The built text is the cell. */
  @Override
  @NotNull
  default JComponent render(@NotNull ActionContext<? extends ElementType> context) {
    return build(context);
  }
}
