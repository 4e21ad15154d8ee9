package com.alvero.ui.tree;

import com.alvero.annotations.NotNull;
import com.alvero.ae.tree.ActionContext;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.ae.tree.CellRenderer;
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

  @NotNull
  JComponent build(@NotNull ActionContext<? extends ElementType> context);

  @NotNull
  Alignment getAlignment();

  @Override
  @NotNull
  default JComponent createComponent(@NotNull ActionContext<? extends ElementType> context) {
    return build(context);
  }

  @Override
  @NotNull
  default HorizontalAlignment getHorizontalAlignment() {
    return HorizontalAlignment.valueOf(getAlignment().name());
  }

  /** Horizontal placement of the text in its cell; the same constants as {@link HorizontalAlignment}. */
  enum Alignment {
    LEFT, RIGHT, CENTER, FILL
  }
}
