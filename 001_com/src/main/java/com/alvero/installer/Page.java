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
abstract class Page<UserChoice> extends JPanel {
  /**
   * chooser and plugin always refer to the same object, so either name may be used.
   */
  @NotNull final Plugin<? super UserChoice> chooser;
  @NotNull final Plugin<? super UserChoice> plugin;

  public Page(@NotNull Plugin<? super UserChoice> i_chooser) {
    super(new GridBagLayout());
    chooser = i_chooser;
    plugin = i_chooser;
  }

  /**
   * By default this defers to getResult, which throws unless overridden, so a subclass must
   * override one of the two.
   */
  protected @Nullable2 UserChoice getChoice() {
    return getResult();
  }

  /** The page's result; subclasses override this or getChoice. */
  protected @Nullable2 UserChoice getResult() {
    throw new UnsupportedOperationException(getClass().getName() + " yields no result");
  }

  /**
   * @return null if user cancelled
   */
  public final @Nullable2 Runnable getInstallAction() {
    // This is the same as confirmChoice, so it may show the confirmation dialog.
    return confirmChoice();
  }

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
    // Pages are installable unless overridden, so by default every page asks for confirmation.
    return isInstallable();
  }

  protected boolean isInstallable() {
    return true;
  }
}
