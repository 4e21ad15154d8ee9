/*
 * Gives password fields a themed text UI that masks what is typed. Setup runs the inherited
 * defaults and then adds an echo character taken from the UI defaults. View creation swaps in a
 * masking view.
 */
package com.alvero.ae.ai.button;

import javax.swing.JComponent;
import javax.swing.JPasswordField;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.text.Element;
import javax.swing.text.PasswordView;
import javax.swing.text.View;

import com.alvero.annotations.NotNull;

public final class PasswordFieldUI extends ThemedTextFieldUI {
  public static ComponentUI createUI(@NotNull JComponent c) {
    return new PasswordFieldUI((JPasswordField) c);
  }

  public PasswordFieldUI(@NotNull JPasswordField c) {
    super(c);
  }

  @Override
  protected void installDefaults() {
    super.installDefaults();

    String prefix = getPropertyPrefix();

    // The key is built from the component's property prefix; with no such entry, the field keeps
    // its current echo character.
    Character ec = (Character) UIManager.getDefaults().get(prefix + ".echoChar");
    if (ec != null) {
      // installProperty leaves an echo character that the application set explicitly untouched.
      LookAndFeel.installProperty(getComponent(), "echoChar", ec);
    }
  }

  @Override
  public View create(Element elem) {
    return new PasswordView(elem);
  }

}
