/*
 * Base application window whose layered pane and content pane are fixed to an OverlayPane and a
 * ContentPanel, whose title is built from a prefix, a fixed application name and a suffix, and
 * whose menu bar and keyboard shortcuts come from two action-group trees. The menu bar and the
 * shortcut maps are installed in addNotify and removed in removeNotify, so menu roots set later
 * take effect only the next time the frame becomes displayable. Each bound keystroke goes to a
 * ShortcutAction, which runs the first enabled action bound to that key, taking the ModalManager's
 * modal state into account.
 */
package com.alvero.ui.frame;

import com.alvero.statistics.ActionDispatcher;
import com.alvero.ak.action.ActionGroup;
import com.alvero.ak.action.MenuAction;
import com.alvero.ak.action.SubMenu;
import com.alvero.ui.ActionHost;
import com.alvero.ui.FixedDefaultFocusPolicy;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ComponentContextFactory;
import com.alvero.ui.context.PropertyKeys;
import com.alvero.ui.style.HiDpiSupport;
import com.alvero.util2.Checks;
import com.alvero.support.StringUtils;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ComponentInputMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenuBar;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class MainFrame extends JFrame implements ActionHost {
  @NotNull private final ModalManager windowState;
  private @Nullable ActionGroup menuRoot;
  private @Nullable ActionGroup secondaryMenuRoot;
  private @Nullable ActionMap shortcutActionMap;
  private @Nullable InputMap shortcutInputMap;
  private @NotNull String titlePrefix;
  private @NotNull String titleSuffix;

  public MainFrame() {
    this.titlePrefix = "";
    this.titleSuffix = "";
    setFocusTraversalPolicy(new FixedDefaultFocusPolicy());
    // Closing does nothing by default, so whatever window listener handles closing decides whether
    // the window goes away.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    setAppLayeredPane(new OverlayPane(this));
    setAppContentPane(new ContentPanel());
    // Puts a supplier of this frame on the root pane under the PropertyKeys.appFrame key.
    ComponentContextFactory.put(getRootPane(), (PropertyKeys.appFrame), () -> this);
    updateTitle();
    this.windowState = new ModalManager(this);
  }

  public final @NotNull ModalManager getWindowState() {
    return this.windowState;
  }

  @Override
  public void addNotify() {
    // super.addNotify runs first, before the menu bar and shortcut maps are attached; removeNotify
    // undoes these steps in reverse order before calling super.
    super.addNotify();
    setJMenuBar(createMenuBar());
    installShortcuts();
    this.windowState.install();
  }

  @Override
  public void removeNotify() {
    this.windowState.uninstall();
    uninstallShortcuts();
    setJMenuBar(null);
    super.removeNotify();
  }

  public @Nullable JComponent getToolBar() {
    return null;
  }

  public final @NotNull ContentPanel getAppContentPane() {
    // The cast relies on the ContentPanel set in the constructor, since this class's
    // setContentPane always throws.
    return (ContentPanel) getContentPane();
  }

  private void setAppContentPane(@NotNull ContentPanel contentPane) {
    super.setContentPane(contentPane);
  }

  @Override
  public final void setContentPane(Container contentPane) {
    // Blocked so the content pane cannot be replaced through this frame; the constructor goes
    // through setAppContentPane and super instead.
    throw new UnsupportedOperationException();
  }

  public final @NotNull OverlayPane getOverlayPane() { return getAppLayeredPane(); }

  public final @NotNull OverlayPane getAppLayeredPane() {
    return (OverlayPane) getLayeredPane();
  }

  public final void setAppLayeredPane(@NotNull OverlayPane layeredPane) {
    super.setLayeredPane(layeredPane);
  }

  @Override
  public final void setLayeredPane(JLayeredPane layeredPane) {
    throw new UnsupportedOperationException();
  }

  private void updateTitle() {
    StringBuilder title = new StringBuilder(this.titlePrefix);
    // A separator is added only after a non-empty prefix that does not already end with one; for
    // example, the prefix "data.csv" gives "data.csv - " before the application name, and an empty
    // prefix gives the name alone.
    if (title.length() > 0 && !this.titlePrefix.endsWith(" - ")) {
      title.append(" - ");
    }
    title.append("Acme Analyzer 2024.9-b159");
    StringUtils.appendWithSeparator(title, this.titleSuffix, " - ");
    setTitle(title.toString());
  }

  public final void setTitlePrefix(@NotNull CharSequence value) {
    this.titlePrefix = value.toString();
    updateTitle();
  }

  public final void setTitleSuffix(@NotNull CharSequence value) {
    this.titleSuffix = value.toString();
    updateTitle();
  }

  public void setAppearance(@NotNull HiDpiSupport value) {
    String value2;
    // Any value other than DARK selects the light appearance; the chosen string is stored as the
    // apple.awt.windowAppearance client property on the root pane.
    if (value == HiDpiSupport.DARK) {
      value2 = "NSAppearanceNameVibrantDark";
    } else {
      value2 = "NSAppearanceNameVibrantLight";
    }
    getRootPane().putClientProperty("apple.awt.windowAppearance", value2);
  }

  public final void setMenuRoot(@Nullable ActionGroup value) {
    // Not applied until the next addNotify, which builds the menu bar and the shortcuts from it.
    this.menuRoot = value;
  }

  public final void setSecondaryMenuRoot(@Nullable ActionGroup value) {
    this.secondaryMenuRoot = value;
  }

  private @Nullable JMenuBar createMenuBar() {
    // With no root, null is returned and addNotify clears the menu bar.
    if (this.menuRoot == null) {
      return null;
    } else {
      JMenuBar bar = new JMenuBar();
      Iterator<? extends MenuAction> i = this.menuRoot.getActions().iterator();
      while (i.hasNext()) {
        // Every direct child of the root is cast to ActionGroup, so a child that is not a group
        // fails with ClassCastException; groups with no actions get no menu.
        ActionGroup action = (ActionGroup) i.next();
        if (!action.getActions().isEmpty()) {
          bar.add(new SubMenu(action, false));
        }
      }
      return bar;
    }
  }

  private void installShortcuts() {
    JRootPane rootPane = getRootPane();
    // When both roots are null nothing is installed, so shortcutActionMap stays null and
    // uninstallShortcuts also does nothing.
    if (!(this.menuRoot == null && this.secondaryMenuRoot == null)) {
      HashMap actions = new HashMap();
      if (this.menuRoot != null) {
        registerShortcut(this.menuRoot, actions);
      }
      if (this.secondaryMenuRoot != null) {
        registerShortcut(this.secondaryMenuRoot, actions);
      }
      // The new maps take the root pane's current maps as parents, so existing bindings still
      // resolve and uninstallShortcuts can put the parents back.
      ActionMap parentActionMap = rootPane.getActionMap();
      ActionMap map = this.shortcutActionMap = new ActionMap();
      map.setParent(parentActionMap);
      // WHEN_IN_FOCUSED_WINDOW bindings fire whichever component in the window has focus.
      InputMap parentInputMap = rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
      InputMap inputMap = this.shortcutInputMap = new ComponentInputMap(rootPane);
      inputMap.setParent(parentInputMap);
      Iterator entries = actions.entrySet().iterator();
      while (entries.hasNext()) {
        Map.Entry entry = (Map.Entry) entries.next();
        // One ShortcutAction per keystroke holds every action with that accelerator, in
        // registration order: the main root first, then the secondary one.
        ShortcutAction action = new ShortcutAction((ArrayList) entry.getValue());
        inputMap.put((KeyStroke) entry.getKey(), action);
        // The action object is its own key in the ActionMap, matching the value stored in the
        // input map.
        map.put(action, action);
      }
      rootPane.setActionMap(map);
      rootPane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, inputMap);
    }
  }

  protected final class ShortcutAction extends AbstractAction {
    @NotNull protected final ArrayList<MenuAction> actions;

    public ShortcutAction(@NotNull ArrayList<MenuAction> actions) {
      this.actions = actions;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
      // Modal filtering applies only when the event came from a Component and the ModalManager
      // reports a modal; in that case only actions whose isSelectable is true are tried.
      boolean modal = event.getSource() instanceof Component && MainFrame.this.getWindowState().hasModal();
      ActionContext actionContext = new ActionContext(ComponentContextFactory.findRootComponent(MainFrame.this));
      Iterator i = this.actions.iterator();

      // The first enabled action bound to the shortcut wins
      while (i.hasNext()) {
        MenuAction action = (MenuAction) i.next();
        if (!modal || action.isSelectable()) {
          // beforeAction is called on each candidate tried, before isEnabled is read. For example,
          // with actions A (disabled) and B (enabled) on one key, A gets beforeAction and is
          // skipped, then B is recorded and performed.
          action.beforeAction(actionContext);
          if (action.isEnabled()) {
            ActionDispatcher.getInstance().recordEvent(action);
            action.performAction(actionContext);
            return;
          }
        }
      }
    }
  }

  /**
   * Walks the tree depth first: groups recurse into their children, separators and actions without
   * an accelerator are skipped, and every other action is appended to the list for its keystroke.
   */
  private void registerShortcut(@NotNull MenuAction action, @NotNull HashMap<KeyStroke, ArrayList<MenuAction>> actions) {
    if (action instanceof ActionGroup) {
      ((ActionGroup) action).getActions().forEach(subAction -> registerShortcut(subAction, actions));
    } else if (!(action instanceof ActionGroup.Separator)) {
      KeyStroke it = action.getAccelerator();
      if (it != null) {
        actions.computeIfAbsent(it, (al) -> new ArrayList()).add(action);
      }
    }
  }

  private void uninstallShortcuts() {
    if (this.shortcutActionMap != null) {
      // The action map and input map are installed together, so a missing input map here is
      // reported through Checks.fail.
      if (this.shortcutInputMap == null) {
        Checks.fail();
      }

      JRootPane rootPane = getRootPane();
      rootPane.setActionMap(this.shortcutActionMap.getParent());
      rootPane.setInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW, this.shortcutInputMap.getParent());
      // Cleared so a later addNotify installs fresh maps and a second removeNotify does nothing.
      this.shortcutActionMap = null;
      this.shortcutInputMap = null;
    }
  }
}
