/*
 * Wraps DirectConnectPage as a wizard step. isSkipped loads the Config into the page and always
 * returns false, and validate saves the page back, returning the ValidationException's message on
 * failure or null on success.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.v.ssh.Config;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import javax.swing.JComponent;

abstract class DirectConnectStep implements WizardStep<Config> {
  private final @NotNull DirectConnectPage page;

  public DirectConnectStep() {
    page = new DirectConnectPage();
  }

  @Override
  public @NotNull JComponent getComponent() {
    return page.getComponent();
  }

  @Override
  public boolean isSkipped(@NotNull Config connection) {
    page.load(connection);
    return false;
  }

  @Override
  public @Nullable String validate(@NotNull Config connection, @NotNull WizardPanel.Direction dir) {
    try {
      page.save(connection);
    } catch (ValidationException e) {
      return e.message;
    }
    return null;
  }
}
