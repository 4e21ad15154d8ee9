package com.alvero.ui;

import com.alvero.annotations.NotNull;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The common setup of the text fields and areas that SwingUtils creates.
 */
public final class TextComponentSupport {
  private TextComponentSupport() {
  }

  /**
   * Gives the component the cut, copy and paste context menu.
   */
  public static void install(@NotNull JTextComponent component) {
    // Attaches only the edit menu; select-all on focus is the separate installSelectAll.
    PopupMenus.attachEditMenu(component);
  }

  /**
   * Selects the whole text each time the component gains the focus, so typing replaces it.
   */
  public static void installSelectAll(@NotNull JTextComponent component) {
    // Each call adds another listener, so calling it twice selects the text twice on every focus
    // gain.
    component.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        // Later, so that a mouse press that gave the focus does not move the caret afterwards.
        SwingUtilities.invokeLater(component::selectAll);
      }
    });
  }
}
