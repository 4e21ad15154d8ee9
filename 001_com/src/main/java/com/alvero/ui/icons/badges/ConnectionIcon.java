package com.alvero.ui.icons.badges;

import com.alvero.annotations.NotNull;
import com.alvero.ui.icon.NamedIcon;

import javax.swing.Icon;

/** The icon of a remote connection, named by its connection type. */
public final class ConnectionIcon extends NamedIcon {
  /**
   * The connection type string becomes the icon's name in NamedIcon.
   */
  public ConnectionIcon(@NotNull Icon icon, @NotNull String connectionType) {
    super(icon, connectionType);
  }
}
