/*
 * Shows content for the class selected in the upper table, and is offered only when the context
 * holds a selected class.
 */
package com.alvero.selection;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.annotations.Preconditions2;
import com.alvero.config.ClassName;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.tabs.Tab;

import java.util.function.Function;

import javax.swing.JComponent;

public final class DetailsTab extends Tab {

  private final @NotNull Function<ClassName, JComponent> contentFactory;

  public DetailsTab(@NotNull String name, @NotNull String description,
      @NotNull Function<ClassName, JComponent> contentFactory) {
    super(name);
    this.contentFactory = contentFactory;
    setDescription(description);
  }

  @Override
  @Guarded
  public boolean isAvailable(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    return context.has(MenuKeys.SELECTED_CLASS);
  }

  @Override
  @Guarded
  public @NotNull JComponent createComponent(@NotNull ActionContext context) {
    Preconditions2.assertOnEventThread();
    // No component is cached: each call asks the factory for a new one built for the class
    // currently in the context.
    return contentFactory.apply(context.get(MenuKeys.SELECTED_CLASS));
  }

  @Override
  public @NotNull String getEmptyMessage() {
    return "Nothing to show for the selection in the upper table";
  }
}
