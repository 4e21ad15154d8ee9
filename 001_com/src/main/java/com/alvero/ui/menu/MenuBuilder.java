package com.alvero.ui.menu;

import com.alvero.ae.action.ActionGroup;
import com.alvero.ae.action.AppAction;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The actions of a menu, popup or toolbar, in order, with separators and headed groups: an
 * {@link ActionGroup} under the names the menu and popup builders use.
 */
public class MenuBuilder extends ActionGroup {
  /** A plain separator line, for the item lists given to the constructors. */
  public static final @NotNull AppAction SEPARATOR = DEFAULT_SEPARATOR;

  /**
   * An empty group; actions are added later with addItem, addHeader or addGroup.
   */
  public MenuBuilder() {
  }

  public MenuBuilder(@NotNull AppAction... actions) {
    super(actions);
  }

  public MenuBuilder(@NotNull List<? extends AppAction> actions) {
    super(actions);
  }

  /**
   * The display mode stored is the PopupStyle that the given type wraps.
   */
  public final void setPopupType(@NotNull MenuPopupType type) {
    setDisplayMode(type.style);
  }

  /** A separator that carries a title, starting a named section of the menu. */
  public final void addHeader(@Nullable String title) {
    addNamedSeparator(title);
  }

  /**
   * Same effect as addHeader: both add a separator carrying the title.
   */
  public final void addGroup(@Nullable String title) {
    addNamedSeparator(title);
  }

  public final void addItem(@NotNull AppAction action) {
    add(action);
  }
}
