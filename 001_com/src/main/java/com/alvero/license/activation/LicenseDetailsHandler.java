/*
 * Defines a wizard step whose page is a grid-bag panel holding only a "License details" label.
 * Every other method returns a constant, false or null, whatever input it gets.
 */
package com.alvero.license.activation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class LicenseDetailsHandler implements WizardStep<ActivationState> {
  @NotNull
  private final DetailsPanel detailsPanel;

  public LicenseDetailsHandler() {
    detailsPanel = new DetailsPanel();
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return detailsPanel;
  }

  @Override
  public boolean handleLicenseStatus(@NotNull ActivationState input) {
    // Constant false for any state; nothing is read from ActivationState.
    return false;
  }

  @Nullable
  @Override
  public String getTooltip(@NotNull ActivationState input, @NotNull WizardPanel.Direction direction) {
    return null;
  }

  @Override
  public boolean accepts(@NotNull ActivationState input, @NotNull WizardStep<ActivationState> nextStep) {
    // Returns false for any candidate next step.
    return false;
  }


  private final class DetailsPanel extends JPanel {
    public DetailsPanel() {
      super(new GridBagLayout());

      add(new JLabel("License details"));
    }
  }
}
