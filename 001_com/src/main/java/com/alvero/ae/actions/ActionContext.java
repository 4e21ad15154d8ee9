package com.alvero.ae.actions;

import com.alvero.ae.action.ContextMenu;
import com.alvero.ae.tree.ActionGroup;
import com.alvero.annotations.NotNull;
import com.alvero.ui.context.MenuKeys;
import com.alvero.ui.view.ViewContext;

import java.awt.Point;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * The context menu of one click on a tree table: its items, in sections by key, open views as new
 * tabs of the session view that holds the table; the menu shows at the click.
 */
public final class ActionContext {
  @NotNull private final ActionGroup<?> group;
  @NotNull private final ContextMenu popup = new ContextMenu();
  @NotNull private final Map<com.alvero.ae.actions.MenuKeys, Menu> menus = new LinkedHashMap<>();
  @NotNull private final Point location;

  public ActionContext(@NotNull ActionGroup<?> group) {
    this.group = group;
    Point point = group.getMousePosition();
    this.location = point != null ? point : new Point();
  }

  /** The section for the key; a new one starts below the sections made before it. */
  @NotNull
  public Menu menuFor(@NotNull com.alvero.ae.actions.MenuKeys key) {
    return menus.computeIfAbsent(key, k -> {
      if (!menus.isEmpty()) {
        popup.addSeparator();
      }
      return new Menu();
    });
  }

  /**
   * Shows the menu at the click once the current event is handled, so items added after this call
   * are in it; a menu with no items is not shown.
   */
  public void show() {
    SwingUtilities.invokeLater(() -> {
      if (popup.getComponentCount() > 0 && group.isShowing()) {
        popup.show(group, location.x, location.y);
      }
    });
  }

  /** One section of the menu. */
  public final class Menu {
    private Menu() {
    }

    @NotNull
    public Menu getSubmenu() {
      return this;
    }

    /** An item that opens the view as a new tab of the session view, titled with the item's text. */
    public void addItem(@NotNull String text, @NotNull JComponent view) {
      JMenuItem item = new JMenuItem(text);
      item.addActionListener(e -> {
        ViewContext session = new com.alvero.ui.context.ActionContext(group).get(MenuKeys.VIEW);
        if (session != null) {
          session.getTabs().openTab(text, view);
        }
      });
      popup.add(item);
    }
  }
}
