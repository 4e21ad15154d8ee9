package com.alvero.ui.menu;

import com.alvero.ae.action.AppAction;
import com.alvero.ae.action.ToolButton;

import org.jetbrains.annotations.Nullable;

/**
 * A small button that shows and runs one action, under the name the tab headers use: a
 * {@link ToolButton}.
 */
public class ButtonWrapper extends ToolButton {
  /**
   * The action may be null and is passed to ToolButton as given.
   */
  public ButtonWrapper(@Nullable AppAction action) {
    super(action);
  }
}
