/*
 * Popup action group that rebuilds its items before each use: one menu item per tab that holds a
 * telemetry panel, found directly or through a toolbar's current button. Subclasses provide the
 * event through findEvent; with no event the group is disabled and left empty. Choosing an item
 * selects that tab and, when a TelemetryPanel can be found, selects the record at the event's
 * start offset divided by one million.
 */
package com.alvero.columns;

import com.alvero.ak.action.MenuAction;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.GroupMode;
import com.alvero.ak.counters.TelemetryPanel;
import com.alvero.ak.toggle.TabBuilder;
import com.alvero.ak.toolbar.ProfiledAppPanel;
import com.alvero.ui.ClosableTabbedPane;
import com.alvero.ui.ToolbarPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.graph.RecordRef;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ViewInGraphAction extends ActionGroup {

  public ViewInGraphAction() {
    setText("View in Graph");
    setMode(GroupMode.POPUP);
  }

  @Override
  public final void beforeAction(@NotNull ActionContext context) {
    // Items from the previous use are removed first, so they do not pile up across invocations.
    clear();

    RecordRef event = findEvent(context);
    if (event == null) {
      setEnabled(false);
      return;
    }
    setEnabled(true);

    List<TabTarget> tabs = collectTabs(context);
    for (TabTarget target : tabs) {
      // Each item captures its own tab target and the event found during this call.
      add(new MenuAction() {
        {
          setText(target.title);
          setSmallIcon(target.tabbedPane.getTabIcon(target.tabIndex));
        }

        @Override
        public void performAction(@NotNull ActionContext context) {
          target.tabbedPane.setSelectedIndex(target.tabIndex);

          TelemetryPanel panel = target.getPanel();
          if (panel != null) {
            // Integer division: a start offset of 2,500,000,000 selects record 2500, and any
            // offset below 1,000,000 gives 0.
            panel.selectRecordAt(event.getStartOffset() / 1000000L);
          }
        }
      });
    }
  }
  
  @Nullable
  protected abstract RecordRef findEvent(@NotNull ActionContext context);

  private static ArrayList<TabTarget> collectTabs(ActionContext context) {
    final ProfiledAppPanel profiledApp = context.get2(PropertyKeys.sourceView);
    // Tabs come from the source view's ProfiledAppPanel when present; otherwise a tabbed view must
    // be in the context.
    ClosableTabbedPane tabs = profiledApp != null ? profiledApp.getTabs() : context.require(PropertyKeys.tabbedView);

    ArrayList<TabTarget> res = new ArrayList<>();
    for (int i = 0; i < tabs.getTabCount(); i++) {
      int finalI = i;
      // The callback returns false right after adding a target for the tab, and true for
      // components that yield none.
      SwingUtils.allMatch(tabs.getComponentAt(i), JComponent.class, c -> {
        String title = tabs.getTitleAt(finalI);

        if (c instanceof TelemetryPanel) {
          final TelemetryPanel panel = (TelemetryPanel) c;

          res.add(new TabTarget(finalI, title, tabs) {
            @Override
            public TelemetryPanel getPanel() {
              return panel;
            }
          });
          return false;
        } else if (c instanceof ToolbarPanel) {
          final ToolbarPanel toolbar = (ToolbarPanel) c;

          // A toolbar contributes a target only when it has a current button.
          final TabBuilder tab = toolbar.getCurrentButton();
          if (tab != null) {
            res.add(new TabTarget(finalI, title, tabs) {
              @Nullable
              @Override
              public TelemetryPanel getPanel() {
                // The remembered button is selected first, then the TelemetryPanel is looked up
                // among the ancestors of its component; the result can be null.
                toolbar.selectButton(tab);
                Component c = toolbar.getButtonComponents().getComponent();
                return SwingUtils.findAncestorOfType(TelemetryPanel.class, c);
              }
            });
            return false;
          }
        }
        return true;
      });
    }
    return res;
  }

  /**
   * Holds the tab's index, title and pane; the telemetry panel is looked up only when the menu
   * item is chosen.
   */
  private static abstract class TabTarget {
    final int tabIndex;

    @NotNull
    final String title;

    @NotNull
    final ClosableTabbedPane tabbedPane;

    public TabTarget(int tabIndex, @NotNull String title, @NotNull ClosableTabbedPane tabbedPane) {
      this.tabIndex = tabIndex;
      this.title = title;
      this.tabbedPane = tabbedPane;
    }

    @Nullable
    public abstract TelemetryPanel getPanel();
  }
  
}
