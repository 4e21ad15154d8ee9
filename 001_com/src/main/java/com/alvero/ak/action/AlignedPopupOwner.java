/*
 * Contract for an owner of a popup component that also reports how the popup is aligned, left or
 * centred.
 */
package com.alvero.ak.action;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface AlignedPopupOwner<PopupComponentType extends JComponent> {
  public static enum Alignment {
    LEFT,
    CENTER,
  }

  // never null
  @NotNull
  Alignment getAlignment();

  @Nullable
  PopupComponentType getPopupComponent();
}
