package com.alvero.ui.panels;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.view.BaseView;

import javax.swing.JComponent;

/**
 * A lower tab whose view is built once and then updated with each new selection in the upper
 * table (a BaseView under the names the callee list uses).
 */
public abstract class Section extends BaseView {
  /**
   * The title goes to BaseView unchanged; subclasses pick it.
   */
  protected Section(@NotNull String title) {
    super(title);
  }

  /** Whether the section can be shown at all; subclasses that depend on data may say no. */
  public boolean isAvailable() {
    return true;
  }

  /**
   * Builds the view that update later hands each new selection to.
   */
  @Guarded
  @NotNull
  public abstract JComponent createComponent(@NotNull ActionContext context);

  /** Hands the context's current selection on to the built view. */
  @Guarded
  public abstract void update(@NotNull ActionContext context);

  /**
   * Final, so a section's content always comes from createComponent and cannot be built another
   * way.
   */
  @Override
  @NotNull
  public final JComponent createContent(@NotNull ActionContext context) {
    return createComponent(context);
  }
}
