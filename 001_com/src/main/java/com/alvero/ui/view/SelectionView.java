package com.alvero.ui.view;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;

import javax.swing.JComponent;

/**
 * A lower tab whose view is built once and then refreshed with each new selection in the upper
 * table (a BaseView under the names the allocator method list uses).
 */
public abstract class SelectionView extends BaseView {
  protected SelectionView(@NotNull String title) {
    super(title);
  }

  /** Whether the tab is shown even where it does not apply; subclasses may say yes. */
  public boolean isAlwaysVisible() {
    // False by default; a subclass overrides this to keep the tab shown.
    return false;
  }

  @Guarded
  @NotNull
  public abstract JComponent createComponent(@NotNull ActionContext context);

  /** Hands the context's current selection on to the built view. */
  @Guarded
  public abstract void refresh(@NotNull ActionContext context);

  @Override
  @NotNull
  public final JComponent createContent(@NotNull ActionContext context) {
    // Final again, so createComponent is the subclass's one way to build the view; later
    // selections reach it through refresh.
    return createComponent(context);
  }
}
