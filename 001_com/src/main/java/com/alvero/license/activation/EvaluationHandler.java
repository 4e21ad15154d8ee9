/*
 * Builds the wizard step that walks the user through getting an evaluation key. Its panel offers a
 * button that opens the evaluation request address in the browser. For machines without web
 * access, a link hands the same address to the wizard's showMessage instead. A last button moves
 * the wizard on to its license key step. The step keeps the wizard and the panel; the panel is an
 * inner class and reaches the wizard through the enclosing instance when its buttons are clicked.
 */
package com.alvero.license.activation;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.ui.ActionManager;
import com.alvero.ui.Anchor;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.DpiScale;
import com.alvero.ui.ActionButton;
import com.alvero.ui.IconSet;
import com.alvero.ui.RowPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.LabelFactory;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;
import com.alvero.ae.ai.button.AnimatedButtonUI;
import com.alvero.support.net.ServerAddress;
import com.alvero.license.ActivationService;

import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class EvaluationHandler implements WizardStep<ActivationState> {
  @NotNull
  private final ObtainEvaluationPanel panel;
  @NotNull
  private final ActivationWizard controller;

  public EvaluationHandler(@NotNull ActivationWizard wizard, @NotNull IconSet icons) {
    this.controller = wizard;
    this.panel = new ObtainEvaluationPanel(icons);
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return panel;
  }

  @Override
  public boolean isSkipped(@NotNull ActivationState input) {
    // Returns false for every input. Before that, each call hands the wizard's previous action and
    // default step to advanceTo, so asking this method also sets the wizard's moves.
    controller.advanceTo(controller.getPreviousAction(), controller.getDefaultStep());
    return false;
  }

  @Nullable
  @Override
  public String validate(@NotNull ActivationState input, @NotNull WizardPanel.Direction direction) {
    // Returns null for every input and direction; the panel has no fields of its own to check.
    return null;
  }

  @Override
  public boolean isNextStep(@NotNull ActivationState input, @NotNull WizardStep<ActivationState> nextStep) {
    // Only a LicenseKeyStep is accepted as the following step. This matches the Continue button
    // below, which advances to the wizard's license key step.
    return nextStep instanceof LicenseKeyStep;
  }

  private final class ObtainEvaluationPanel extends JPanel {
    public ObtainEvaluationPanel(@NotNull IconSet icons) {
      super(new GridBagLayout());

      final GridBuilder rightMarginGrid = new GridBuilder(1);
      rightMarginGrid.add(LabelFactory.createSmallLabel("Obtain evaluation license"));
      // The request address is created once per panel and captured by both the browser button and
      // the copy link, so both always use the same value.
      final ServerAddress evalUrl = ActivationService.createEvalRequest();
      rightMarginGrid.add(LabelFactory.createMediumLabel("Step #1: Fill evaluation form")).topGap(DpiScale.scale(1.5));

      final RowPanel formPanel = new RowPanel();
      rightMarginGrid.add(formPanel).topGap(DpiScale.scale(1.0));
      final JButton goToFormButton = SwingUtils.createPushButton("Fill Evaluation Form{F}");
      AnimatedButtonUI.DEFAULT_BUTTON_CHECKER.apply(goToFormButton, true);
      // The browser gets the address's toString form, while the copy link below passes the
      // ServerAddress object itself to showMessage.
      goToFormButton.addActionListener(event -> ActionManager.openUrl(evalUrl.toString()));
      formPanel.addComponent(goToFormButton).addTextLinesAndBreak(" You will be redirected to Acme website to complete")
        .addTextLines("a simple registration form. The evaluation license key will be sent to you by email.");

      final GridBuilder step2Grid = new GridBuilder(2);
      final JLabel smurfLabel = new JLabel(icons.stepIcon);
      smurfLabel.setText(" ");
      // The icon is anchored to the top of its cell with small right and bottom gaps, so it sits
      // level with the first line of the text added next to it in step2Grid.
      step2Grid.add(smurfLabel).rightGap(DpiScale.scale(1.0)).bottomGap(DpiScale.scale(0.5)).anchor(Anchor.NORTH);
      final ActionButton copyUrlButton = new ActionButton("copy specially crafted evaluation URL");
      copyUrlButton.onClick(aE -> controller.showMessage(evalUrl));
      final RowPanel urlPanel = new RowPanel();
      urlPanel.addTextLinesAndBreak("If your computer is not connected to the Internet or is behind the firewall")
        .addTextLines("or proxy that blocks access to ")
        .addComponentAndBreak(ActivationComponents.createLabel("www.acme.example"))
        .addTextLines("please ")
        .addComponent(copyUrlButton)
        .addTextLinesAndBreak(" to the clipboard.")
        .addDefaultGap()
        .addTextLinesAndBreak("You will need to open the copied URL on any computer connected to the Internet,")
        .addTextLinesAndBreak("complete the registration, and transfer the obtained key back to this computer.");
      step2Grid.add(urlPanel);
      // The two-column grid is turned into one panel and placed as a single row of the one-column
      // outer grid.
      rightMarginGrid.add(step2Grid.createPanel()).topGap(DpiScale.scale(1.5));

      rightMarginGrid.add(LabelFactory.createMediumLabel("Step #2: Enter evaluation key")).topGap(DpiScale.scale(2.5));

      final JButton enterKeyButton = SwingUtils.createPushButton("Continue the Activation{C}");
      // The license key step is fetched from the wizard at click time, not when the panel is
      // built.
      enterKeyButton.addActionListener(event -> controller.advance(controller.getLicenseKeyStep()));
      final RowPanel entryPanel = new RowPanel();
      entryPanel.addComponent(enterKeyButton).addTextLinesAndBreak(" once the key is received.");
      rightMarginGrid.add(entryPanel).topGap(DpiScale.scale(1.0));
      rightMarginGrid.addFiller();

      rightMarginGrid.installInto(this);
    }
  }
}
