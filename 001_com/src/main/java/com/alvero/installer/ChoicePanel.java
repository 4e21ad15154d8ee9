package com.alvero.installer;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.support.Dialogs;

/**
 * Base panel for an installer step that turns the user's selection into the action built by the
 * installer.
 */
abstract class ChoicePanel<UserChoice> extends JPanel {
  @NotNull final AbstractIdeInstaller<UserChoice> chooser;

  public ChoicePanel(@NotNull AbstractIdeInstaller<UserChoice> i_chooser) {
    super(new GridBagLayout());
    chooser = i_chooser;
  }

  protected abstract @Nullable2 UserChoice getChoice();

  /**
   * @return null if user cancelled
   */
  public final @Nullable2 Runnable confirmChoice() {
    // The choice is read before the dialog. Any answer other than "Continue" (index 0), including
    // closing the dialog, cancels.
    UserChoice value = getChoice();
    if (needsConfirmation()) {
      if (Dialogs.showDialog("If " + chooser.getName() + " is running now, please close it before you continue", "Northwind Tracer 2026.3.171",
          new String[] { "Continue", "Cancel" }, 0, Dialogs.warningIcon()) != 0) {
        return null;
      }
    }
    return chooser.createRunnable(value);
  }

  /**
   * Subclasses return false to skip the close-the-IDE prompt.
   */
  protected boolean needsConfirmation() {
    return true;
  }
}
