/*
 * Lays out a text field with a submit button on its east side. Ctrl+Space pressed in the field, or
 * in any focused component inside it, clicks the button, and the button's tooltip shows that
 * keystroke's description.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.registry.LocalizedString;
import com.alvero.tooltip.TooltipManager;

import java.awt.BorderLayout;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class SearchPanel
  extends JPanel
{
  @NotNull
  public final TextField textField;
  @NotNull
  public final JButton submitButton;
  
  public SearchPanel(@NotNull LocalizedString hint, @Nullable2 String old)
  {
    super(new BorderLayout());
    this.textField = new TextField(hint, old);
    add(this.textField, "Center");
    this.submitButton = new HeightSizedButton(this.textField);
    add(this.submitButton, "East");
    KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK);
    this.textField.registerKeyboardAction((e) -> {
      this.submitButton.doClick();
    }, keyStroke, WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // The tooltip text comes from the same KeyStroke object, so changing the shortcut above
    // updates both the binding and the tooltip.
    String tip = SwingUtils2.describeKeyStroke(keyStroke);
    TooltipManager.getInstance().setText(this.submitButton, tip);
  }
}
