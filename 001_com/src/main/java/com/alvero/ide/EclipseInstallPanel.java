/*
 * Builds the Eclipse card of the integration wizard: one instruction label and nothing for the
 * user to enter. getChoice always yields null, which EclipseStep.finish casts to Void, and the IDE
 * need not be closed.
 */
package com.alvero.ide;

import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;

import java.awt.Insets;

import javax.swing.JLabel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class EclipseInstallPanel extends ChoicePanel {
  public EclipseInstallPanel(@NotNull Accumulator step) {
    super(step);

    add(
        ComponentUtils.createLabel(
            "Press \"Install Plugin\" and follow the instructions that will be opened in your web browser\n" + "to complete " + step.getName() + " plugin installation."),
        new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
    // Empty filler that takes all the spare weight, so the instruction label keeps its natural
    // size at the top left.
    add(new JLabel(""), new GridConstraints(0, 1, 1, 1, 1.0, 1.0, Position.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
  }

  @Override
  protected boolean requiresIdeClosed() {
    return false;
  }

  @Nullable
  protected Void getVoidResult() {
    return null;
  }

  @Override
  @Nullable
  protected Object getChoice() {
    return getVoidResult();
  }
}
