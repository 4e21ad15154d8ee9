/*
 * A detail tab that builds its content from the thread selected in the upper table. It applies
 * only when the action context holds a ThreadInfo, and passes that value to the factory given at
 * construction.
 */
package com.alvero.monitors;

import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ThreadInfo;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.tabs.BaseDetailTab;

import java.util.function.Function;

import javax.swing.JComponent;

public final class SelectionDetailTab extends BaseDetailTab {
  @NotNull
  private final Function<ThreadInfo, JComponent> contentFactory;

  public SelectionDetailTab(
      @NotNull String title,
      @NotNull String hint,
      @NotNull Function<ThreadInfo, JComponent> contentFactory) {
    super(title);
    this.contentFactory = contentFactory;
    setHint(hint);
  }

  @Override
  @Guarded
  public boolean isApplicable(@NotNull ActionContext context) {
    return context.has(MenuKeys.THREAD_INFO);
  }

  @Override
  @Guarded
  @NotNull
  public JComponent createContent(@NotNull ActionContext context) {
    // Assumes isApplicable has already confirmed a ThreadInfo in the context. The factory is
    // applied again on every call.
    return contentFactory.apply(context.get(MenuKeys.THREAD_INFO));
  }

  @Override
  public @NotNull String getEmptyMessage() {
    return "Nothing to show for the selection in the upper table";
  }
}
