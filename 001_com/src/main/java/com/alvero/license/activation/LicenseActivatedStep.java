/*
 * Final wizard step that shows a summary of an activated license and offers to copy its key
 * properties to the clipboard. On entry it keeps the result's license, relabels the host's finish
 * action to "Close", passes that action and a copy action to the host, and rebuilds the summary
 * panel from the result. The copy action reads the license stored by enter, so it depends on enter
 * having run first.
 */
package com.alvero.license.activation;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.GridBuilder;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.GuardedStep;
import com.alvero.ui.Wizard;
import com.alvero.util2.Checks;
import com.alvero.license.License;
import com.alvero.license.LicensePanel;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LicenseActivatedStep extends GuardedStep<ActivationResult> {
  @NotNull
  private final SummaryPanel summaryPanel = new SummaryPanel();
  @NotNull
  private final ActivationHost wizard;
  @NotNull
  private final IconSet environment;
  /**
   * Set on each enter and read later by the copy action; it stays null until the step has been
   * entered.
   */
  @Nullable
  private License license;

  public LicenseActivatedStep(@NotNull ActivationHost wizard, @NotNull IconSet environment) {
    this.wizard = wizard;
    this.environment = environment;
  }

  @Override
  public boolean enter(@NotNull ActivationResult data) {
    license = data.license;
    if (license == null) {
      Checks.fail();
    }
    // The host's finish action is relabelled here, so this step changes the caption of the shared
    // finish action.
    MenuAction action = wizard.getFinishAction();
    action.setText2("Close");
    wizard.showStep(new CopyLicenseAction(), action);
    summaryPanel.showSummary(data);
    return false;
  }

  @Nullable
  @Override
  public String checkStep(@NotNull ActivationResult data) {
    return null;
  }

  @Nullable
  @Override
  public String checkStep(@NotNull ActivationResult data, @NotNull Wizard.Direction nextDirection) {
    return null;
  }

  @Override
  @NotNull
  public JComponent getComponent() {
    return summaryPanel;
  }

  private final class CopyLicenseAction extends MenuAction {
    public CopyLicenseAction() {
      setText2("Copy License Properties{C}");
    }

    @Override
    public void performAction(@NotNull ActionContext context) {
      if (license == null) {
        Checks.fail();
      }
      // The serialized key info gets a trailing newline before it goes to the clipboard.
      String info = license.getKeyInfo().serialize();
      SwingUtils.copyToClipboard(info + "\n");
      // The navigator is closed after copying, so this action also ends the wizard.
      wizard.closeNavigator();
    }
  }

  /**
   * The outer grid keeps the content panel above a vertical spacer, so the summary stays at the
   * top.
   */
  private final class SummaryPanel extends JPanel {
    @NotNull
    private final JPanel contentPanel = new JPanel(new BorderLayout());

    public SummaryPanel() {
      super(new GridBagLayout());
      GridBuilder gb = new GridBuilder(1);
      gb.add(contentPanel);
      gb.addVerticalSpacer();
      gb.layoutInto(this);
    }

    private JComponent buildSummary(@NotNull ActivationResult data) {
      License license = data.license;
      if (license == null) {
        Checks.fail();
      }
      GridBuilder gb = new GridBuilder(1);
      LicensePanel licensePanel = new LicensePanel();
      licensePanel.addIconLabel(environment.appImage, "Acme Analyzer 2024.9-b159");
      licensePanel.addLicenseInfo(license);
      gb.add(licensePanel.createPanel());
      gb.addVerticalSpacer();
      JPanel panel = new JPanel(new GridBagLayout());
      gb.layoutInto(panel);
      return panel;
    }

    public void showSummary(@NotNull ActivationResult data) {
      // Old children are cleared first so that entering again replaces the summary rather than
      // stacking a second one; revalidate and repaint then lay out and draw the new child.
      contentPanel.removeAll();
      contentPanel.add(buildSummary(data), BorderLayout.CENTER);
      contentPanel.revalidate();
      contentPanel.repaint();
    }
  }
}
