package com.alvero.ui;

import com.alvero.ae.widget.CollapsibleList;
import com.alvero.ae.widget.InfoPanel;
import com.alvero.ae.widget.ToggleButton;
import com.alvero.annotations.NotNull;

import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * A profiling area's tab panel (TabPanel) under the names the thread and monitor views use: the
 * header is the tab bar's info panel, a toolbar button adds a tab, and once the tabs are added
 * buildLayout shows the first one.
 */
public class ProfilerPanel extends TabPanel {

  @NotNull
  public final InfoPanel getHeader() {
    // The same object as the tab bar's painter, so changes to the header show in the tab bar.
    return getTabPainter();
  }

  public final void addToolbar(@NotNull ToggleButton button, @NotNull Supplier<JComponent> content) {
    // The supplier is handed to TabPanel, which decides when the content is built.
    addTab(button, content);
  }

  @NotNull
  public final CollapsibleList getList() {
    return getTabModel();
  }

  public final void buildLayout() {
    // Call once every tab has been added, since it selects the first one present.
    selectFirst();
  }
}
