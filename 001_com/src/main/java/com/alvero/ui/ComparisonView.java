package com.alvero.ui;

import com.alvero.ae.widget.CollapsibleList;
import com.alvero.ae.widget.InfoPanel;
import com.alvero.annotations.NotNull;

/**
 * The snapshot comparison tab: a TabPanel under the names the compare action uses. The frame is the
 * tab bar's info header, the sidebar the tab list; a message goes into the sidebar as text.
 */
public final class ComparisonView extends TabPanel {

  @NotNull
  public InfoPanel getFrame() {
    return getTabPainter();
  }

  @NotNull
  public CollapsibleList getSidebar() {
    return getTabModel();
  }

  /**
   * Each call adds another text tab; call completeLayout afterwards to show the first tab.
   */
  public void showMessage(@NotNull String message) {
    addTextTab(message);
  }

  /** Once the tabs are added, the first one is shown. */
  public void completeLayout() {
    selectFirst();
  }

  /**
   * Binds the category to the panel, as AllocationsPanel does with ALLOCATIONS.
   */
  public void setCostCategory(@NotNull CostCategory category) {
    bindValue(category);
  }
}
