package com.alvero.ui;

import com.alvero.ae.tabs.ViewTab;
import com.alvero.annotations.Guarded;
import com.alvero.annotations.NotNull;
import com.alvero.ui.context.ActionContext;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Holds DetailsTab, the ViewTab of a details area under the hook names its subclasses use.
 */
public final class SettingsPanel {
  private SettingsPanel() {
  }

  /**
   * A ViewTab whose subclasses say whether the context has data for it (hasData), build its view
   * (buildContent) and give the icon shown with the empty message (getEmptyIcon).
   */
  public abstract static class DetailsTab extends ViewTab {
    protected DetailsTab(@NotNull String title) {
      super(title);
    }

    @Guarded
    public abstract boolean hasData(@NotNull ActionContext context);

    @Guarded
    public abstract @NotNull JComponent buildContent(@NotNull ActionContext context);

    public abstract @NotNull Icon getEmptyIcon();

    /**
     * The ViewTab hooks are final and forward to the subclass hooks, so subclasses implement only
     * hasData, buildContent and getEmptyIcon.
     */
    @Override
    public final boolean isApplicable(@NotNull ActionContext context) {
      return hasData(context);
    }

    @Override
    public final @NotNull JComponent createView(@NotNull ActionContext context) {
      return buildContent(context);
    }

    /**
     * The tab icon is always the empty-message icon, whatever the tab shows.
     */
    @Override
    public final Icon getIcon() {
      return getEmptyIcon();
    }
  }
}
