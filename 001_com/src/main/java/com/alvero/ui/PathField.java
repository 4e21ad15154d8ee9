/*
 * Combines a text field with an ellipsis button on its right and a keyboard shortcut on the text
 * field that clicks that button. setShortcut and setButtonText both end in updateButtonText, which
 * rebuilds the button's decorator label from the current button text and shortcut. getText returns
 * the trimmed field content.
 */
package com.alvero.ui;

import com.alvero.ak.tooltip.ComponentDecorator;
import com.alvero.tooltip.LabelPosition;
import com.alvero.util2.Checks;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class PathField extends JPanel {
  @NotNull
  public final JTextField textField;
  @NotNull
  public final JButton button;

  @Nullable
  private KeyStroke shortcut;
  @Nullable
  private String buttonText;

  public PathField() {
    super(new BorderLayout());
    this.textField = SwingUtils.createDefaultTextField();
    add(textField, BorderLayout.CENTER);
    button = new EllipsisButton(textField);
    add(button, BorderLayout.EAST);

    // Ctrl+Space is registered by default, and it acts only while the text field has focus.
    setShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_SPACE, InputEvent.CTRL_DOWN_MASK), WHEN_FOCUSED);
  }
  @NotNull
  public String getText() {
    String r = ComponentUtils.getTrimmedText(textField);
    if (r == null) {
      throw new IllegalStateException();
    }
    return r;
  }
  public void setText(@Nullable final String text) {
    textField.setText(text);
  }

  public void setShortcut(@Nullable final KeyStroke keyStroke, final int condition) {
    // The old binding is unregistered first, so replacing the shortcut never leaves two bindings
    // clicking the button, and passing null just removes it.
    if (this.shortcut != null) {
      textField.unregisterKeyboardAction(shortcut);
    }
    if (keyStroke != null) {
      textField.registerKeyboardAction(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          button.doClick();
        }
      }, keyStroke, condition);
    }
    this.shortcut = keyStroke;
    // The label is refreshed because it shows the shortcut's text.
    updateButtonText();
  }
  public void setButtonText(@Nullable final String text) {
    this.buttonText = text;
    updateButtonText();
  }
  private void updateButtonText() {
    StringBuilder sb = new StringBuilder();
    if (buttonText != null) {
      sb.append(buttonText);
    }
    if (this.shortcut != null) {
      // With button text T and a shortcut the label reads "T (shortcut)". With no text the
      // shortcut text stands alone without brackets, and with neither the label is empty.
      final boolean brackets = sb.length() != 0;
      if (brackets) {
        sb.append(" (");
      }
      sb.append(SwingUtils.keyStrokeToText(shortcut));
      if (brackets) {
        sb.append(")");
      }
    }
    ComponentDecorator decorator = ComponentDecorator.getInstance();
    decorator.setText(button, sb.toString());
    decorator.setAnchor(button, LabelPosition.RIGHT);
  }

  public void setColumnWidth(final int columns) {
    if (columns <= 0) {
      Checks.assertionFailed();
    }
    // The width is measured on a run of 'W' characters in the text field's font, so 20 columns
    // means the width of twenty W's. The height stays at the current preferred height, and the
    // same size becomes the minimum as well.
    char[] chars = new char[columns];
    for (int i = 0; i < chars.length; i++ ) {
      chars[i] = 'W';
    }
    final Dimension size = getPreferredSize();
    final Dimension newSize = new Dimension(getFontMetrics(textField.getFont()).charsWidth(chars, 0, chars.length), size.height);
    setMinimumSize(newSize);
    setPreferredSize(newSize);
  }
}
