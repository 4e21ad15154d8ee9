/*
 * Base for menu actions that open a view as a tab in a snapshot window or tab holder.
 * performAction finds the tabbed pane in the action context and looks for an open tab with the
 * same title. It then selects that tab, asks the user what to do, or adds a new tab. openInTab
 * adds a tab directly, optionally with a profiling context. addTabFor builds each new tab through
 * createComponent and appends " (What-If)" to the title when a profiling context is given.
 * Subclasses supply the title, the icon and one of the two createComponent overloads.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.graph.Database;
import com.alvero.graph.ProfilingContext;
import com.alvero.ui.ClosableTabbedPane;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabbedWindow;
import com.alvero.ui.ToolbarPanel;
import com.alvero.ak.action.MenuAction;
import com.alvero.ui.columns.ColumnPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionHelpers;
import com.alvero.ui.context.ContextKeys;
import com.alvero.ui.tabs.TabHolder;
import com.alvero.util2.Dialogs;
import com.alvero.util2.MathUtils;

import java.awt.Component;
import java.awt.EventQueue;
import java.util.Objects;

import javax.swing.Icon;
import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ViewTabAction<ComponentType extends JComponent> extends MenuAction {

  @NotNull
  protected final AppComponent2 session;

  /** The same component, under the name that some pages use. */
  @NotNull
  protected final AppComponent2 context;

  /**
   * When true, an open view is selected without asking. When false, the user chooses between going
   * to it, opening another, or cancelling.
   */
  private final boolean reuseExisting;

  protected ViewTabAction(@NotNull final AppComponent2 session, boolean reuseExisting) {
    this.session = session;
    this.context = session;
    this.reuseExisting = reuseExisting;
    // getTabIcon is called before any subclass constructor body runs, so subclass fields are not
    // yet set at this point.
    setSmallIcon(getTabIcon());
  }

  protected abstract @NotNull String getTabTitle();

  /** Views that take no profiling context override {@link #createComponent(Database)} instead. */
  protected @NotNull ComponentType createComponent(@NotNull Database snapshot, @Nullable ProfilingContext profilingContext, int project) {
    return createComponent(snapshot);
  }

  protected @NotNull ComponentType createComponent(@NotNull Database snapshot) {
    throw new UnsupportedOperationException(getClass().getName() + " overrides neither createComponent");
  }

  public abstract @Nullable Icon getTabIcon();

  /**
   * Scans from the last tab down, so the highest matching index wins, and returns -1 when nothing
   * matches. With tabs titled "Memory" at 0 and at 2, where tab 2 is a hidden ColumnPanel, the
   * result is 0.
   */
  protected final int findTabIndex(@NotNull ClosableTabbedPane tabs) {
    final String title = getTabTitle();
    for (int n = tabs.getTabCount(), i = n - 1; i >= 0; i--) {
      if (title.equals(tabs.getTitleAt(i))) {
        // hidden column panels don't count as an open view
        Component component = tabs.getComponentAt(i);
        if (!(component instanceof ColumnPanel) || !((ColumnPanel) component).isHidden()) {
          return i;
        }
      }
    }

    return -1;
  }

  @Override
  public void performAction(@NotNull ActionContext context) {
    // requireNonNull turns a missing database into a NullPointerException before any tab work is
    // done.
    Database db = Objects.requireNonNull(ActionHelpers.getDatabase(context));
    ClosableTabbedPane tabs = findTabbedPane(context);

    final int index = findTabIndex(tabs);
    if (index != -1) {
      int n;
      if (reuseExisting) {
        n = 0;
      } else {
        // Answers follow the option array: 0 goes to the existing tab and 1 opens a new one. Any
        // other value, such as 2 for Cancel, reaches MathUtils.cancel. The default choice is 0.
        n = Dialogs.showQuestionDialog(
            "''" + getTabTitle() + "'' view is already open.\nWould you like to:",
            "Example Java Profiler 2024.9-b159",
            new String[]{
                "Go to Existing{G}",
                "Open New{O}",
                "Cancel{C}"
            },
            0
        );
      }

      if (n == 0) {
        tabs.setSelectedIndex(index);
        // Deferred with invokeLater, so focus is requested after the current event has finished.
        EventQueue.invokeLater(() -> SwingUtils.requestDefaultFocus(tabs));
      } else if (n == 1) {
        // Both this branch and the no-match branch pass no profiling context, so tabs opened from
        // the menu never get the What-If suffix and keep project at -1.
        addTabFor(db, tabs, null);
      } else {
        MathUtils.cancel();
      }
    } else {
      addTabFor(db, tabs, null);
    }
  }

  protected static @Nullable Database getSnapshotOf(@NotNull ActionContext c) {
    return ActionHelpers.getDatabase(c);
  }

  /**
   * A TabbedWindow found in the context is itself the pane. Otherwise the pane of a TabHolder is
   * used, and if neither is found the call throws with the context's description.
   */
  private @NotNull ClosableTabbedPane findTabbedPane(@NotNull ActionContext c) {
    TabbedWindow window = c.find(ContextKeys.TABBED_WINDOW);
    if (window != null) return window;

    TabHolder tabHolder = c.find(ContextKeys.TABBED_PANE);
    if (tabHolder == null) {
      throw new RuntimeException("Cannot get TabbedPane; c=" + c.describe());
    }
    return tabHolder.getTabbedPane();
  }

  public final void openInTab(@NotNull TabbedWindow window) {
    openInTab(window, null);
  }

  /** Opens the view in the given snapshot window, as {@link #openInTab(TabbedWindow)}. */
  public final void performAction(@NotNull TabbedWindow window) {
    openInTab(window);
  }

  /**
   * The window serves both as the source of the database and as the pane that receives the tab.
   */
  public final void openInTab(@NotNull TabbedWindow window, @Nullable ProfilingContext profilingContext) {
    addTabFor(window.getDatabase(), window, profilingContext);
  }

  private void addTabFor(@NotNull Database database, @NotNull ClosableTabbedPane tabbedPane, @Nullable ProfilingContext profilingContext) {
    // -1 means no project. It changes only when a profiling context is given and the selected tab
    // sits inside a ToolbarPanel, whose selected index is then used.
    int project = -1;
    if (profilingContext != null) {
      JComponent selectedComponent = (JComponent) tabbedPane.getSelectedComponent();
      if (selectedComponent != null) {
        ToolbarPanel toolbarPanel = ComponentUtils.findAncestorOfType(ToolbarPanel.class, selectedComponent);
        if (toolbarPanel != null) {
          project = toolbarPanel.getSelectedIndex();
        }
      }
    }

    final ComponentType component = createComponent(database, profilingContext, project);

    String title = getTabTitle();
    if (profilingContext != null) {
      title += " (What-If)";
    }

    tabbedPane.addTab(title, getTabIcon(), component);
    // Focus is requested directly here, not through invokeLater as when an existing tab is
    // selected.
    SwingUtils.requestDefaultFocus(tabbedPane);
  }
}
