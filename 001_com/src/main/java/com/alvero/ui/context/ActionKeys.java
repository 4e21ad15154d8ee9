package com.alvero.ui.context;

import com.alvero.annotations.NotNull;
import com.alvero.config.ClassName;
import com.alvero.ui.Describable;
import com.alvero.ui.MessageItem;

import java.util.List;

/** Context keys under the names the heap object panels register them by. */
public final class ActionKeys {
  /** The class of the selected row (MenuKeys.label). */
  @NotNull public static final DataKey<ClassName> NAVIGATION_TARGET = MenuKeys.label;
  /** The view's help items (MenuKeys.itemList). */
  @NotNull public static final DataKey<List<? extends MessageItem>> ITEMS = MenuKeys.itemList;
  /** What the selected row stands for: its objects (MenuKeys.filter, which the lower tabs and Memory actions read). */
  @NotNull public static final DataKey<Describable> ACTION_SOURCE = MenuKeys.filter;
  /** The objects the view shows (MenuKeys.rawValue, a MemPartMarker). */
  @NotNull public static final DataKey<Object> MARKER = MenuKeys.MARKER;

  /**
   * Holds aliases only. Each key is the very object of its MenuKeys field, so a value registered
   * under one name is found under the other.
   */
  private ActionKeys() {
  }
}
