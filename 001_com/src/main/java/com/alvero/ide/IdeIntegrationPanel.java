/*
 * Hosts one card per registered step in a CardPanel, keyed by step id, and drives these cards from
 * the wizard. enter shows the card for the selected step. apply then runs installPlugin on
 * whichever card is visible: it records usage, gets the panel's confirmed action, writes the IDE
 * config file, and only then runs the installer. Errors come back as message strings, and null is
 * returned after a completed run.
 */
package com.alvero.ide;

import com.alvero.statistics.UsageStatistics;
import com.alvero.ui.CardPanel;
import com.alvero.ui.GuardedStep;
import com.alvero.ui.Wizard;
import com.alvero.util2.Checks;
import com.alvero.util2.FileAccessException;
import com.alvero.util2.Log;

import java.awt.Component;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class IdeIntegrationPanel extends GuardedStep {

  @NotNull
  private final CardPanel panel;

  @SuppressWarnings("unchecked")
  IdeIntegrationPanel(@NotNull StepRegistry stepRegistry) {
    panel = new CardPanel();
    for (Accumulator step : stepRegistry.getSteps()) {
      final ChoicePanel choicePanel = step.createPanel();
      panel.addCard(getStepName(step), choicePanel);
    }
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    final CardPanel result = this.panel;
    assert result != null;
    return result;
  }

  @NotNull
  private String getStepName(@NotNull Accumulator<?> step) {
    // Card names reuse step ids, which StepRegistry checks for uniqueness.
    final String result = step.getId();
    assert result != null;
    return result;
  }

  @NotNull
  private ChoicePanel<?> findVisiblePanel() {
    // Returns the first visible ChoicePanel child, so enter must already have shown a card; if no
    // card is visible it throws RuntimeException.
    for (int i = 0; i < panel.getComponentCount(); i++) {
      final Component component = panel.getComponent(i);
      if (component instanceof ChoicePanel && component.isVisible()) {
        final ChoicePanel result = (ChoicePanel) component;
        assert result != null;
        return result;
      }
    }
    throw new RuntimeException();
  }

  @Nullable
  public String installWith(@NotNull IdeSelection sel, @NotNull Wizard.Direction direction) {
    return null;
  }

  @Nullable
  public String installPlugin(@NotNull IdeSelection sel) {
    final Accumulator IDE = sel.step;
    if (IDE == null) Checks.fail();

    UsageStatistics.getInstance().incrementCount("ide", IDE.getName());

    final ChoicePanel selectedPanel = findVisiblePanel();
    final Runnable installer;
    try {
      installer = selectedPanel.getConfirmedAction();
    } catch (FileAccessException e) {
      throw e;
    } catch (Exception e) {
      final String error = "Cannot install plugin.\n" + e.getMessage();
      Log.logger.error(error, e);
      return error;
    }
    // A null action is reported as the string "CANCELED_BY_USER", and no config is written.
    if (installer == null) return "CANCELED_BY_USER";

    try {
      // The config is written before the installer runs, so a failed write returns an error and
      // the installer never starts.
      IdeIntegration.createConfig(IDE.getIdeType()).write();
    } catch (Exception e) {
      final String error = "Cannot write configuration to " + IdeConfigFile.PATH;
      Log.logger.error(error, e);
      return error;
    }

    installer.run();
    return null;
  }

  public boolean showStep(@NotNull IdeSelection sel) {
    final Accumulator step = sel.step;
    if (step == null) Checks.fail();
    panel.showCard(getStepName(step));
    return false;
  }

  @Override
  @Nullable
  public String apply(@NotNull Object sel) {
    return installPlugin((IdeSelection) sel);
  }

  @Override
  @Nullable
  public String beforeLeave(@NotNull Object sel, @NotNull Wizard.Direction direction) {
    return installWith((IdeSelection) sel, direction);
  }

  @Override
  public boolean enter(@NotNull Object sel) {
    return showStep((IdeSelection) sel);
  }
}
