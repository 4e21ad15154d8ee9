package com.alvero.ui.menu;

import com.alvero.ae.action.PopupStyle;

import org.jetbrains.annotations.NotNull;

/**
 * How a {@link MenuBuilder} shows inside a menu, under the name the menu builders use; each value
 * stands for the {@link PopupStyle} of the same name.
 */
public enum MenuPopupType {
  /** The group opens as a submenu of its own. */
  POPUP(PopupStyle.POPUP);

  /**
   * Package-private; MenuBuilder.setPopupType reads it to set the display mode.
   */
  final @NotNull PopupStyle style;

  MenuPopupType(@NotNull PopupStyle style) {
    this.style = style;
  }
}
