package com.alvero.ui.view;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.ae.tabs.ViewTab;
import com.alvero.ui.context.ActionContext;

import javax.swing.JComponent;

/**
 * A lower tab showing details of the selection in the upper table, under the names its subclasses
 * use: the hint is the tab's description and createContent builds its view.
 */
public abstract class BaseView extends ViewTab {
  protected BaseView(@NotNull String title) {
    super(title);
  }

  public final void setHint(@NotNull String hint) {
    // The hint is stored as the tab's description; there is no separate hint field.
    setDescription(hint);
  }

  @Guarded
  @NotNull
  public abstract JComponent createContent(@NotNull ActionContext context);

  @Override
  @NotNull
  public final JComponent createView(@NotNull ActionContext context) {
    // Final, so subclasses build their view only through createContent.
    return createContent(context);
  }
}
