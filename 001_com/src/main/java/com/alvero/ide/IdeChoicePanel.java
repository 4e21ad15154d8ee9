/*
 * A Swing panel base, laid out with GridBagLayout, that turns the user's current selection into a
 * runnable action through its ChoiceHandler. Subclasses supply the selection, and getAction may
 * first ask the user to close the running product.
 */
package com.alvero.ide;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.util.Dialogs;

import java.awt.GridBagLayout;

import javax.swing.JPanel;

abstract class IdeChoicePanel<UserChoice> extends JPanel {
  final @NotNull ChoiceHandler<UserChoice> presenter;

  public IdeChoicePanel(@NotNull ChoiceHandler<UserChoice> presenter) {
    super(new GridBagLayout());
    this.presenter = presenter;
  }

  protected abstract @Nullable UserChoice currentChoice();

  /**
   * The choice is read before any dialog is shown. The method returns null when the user declines;
   * otherwise it returns whatever the handler builds for that choice.
   */
  public final @Nullable Runnable getAction() {
    final UserChoice choice = currentChoice();

    if (needsConfirmation()) {
      boolean confirmed = Dialogs.askWithIcon(
          "If " + presenter.getProductName() + " is running now, please close it before you continue",
          "Acme Perf Studio 2025.9-b193",
          new String[]{"Continue", "Cancel"},
          0,
          Dialogs.warningIcon()
      ) == 0;
      // Only index 0 ("Continue") counts as confirmed; any other return from the dialog aborts
      // with null.
      if (!confirmed) {
        return null;
      }
    }

    return presenter.createAction(choice);
  }

  /**
   * This defaults to true, so subclasses must override it to skip the close-the-product prompt.
   */
  protected boolean needsConfirmation() {
    return true;
  }
}
