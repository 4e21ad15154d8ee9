/*
 * Wizard step that wraps a ConnectionForm. Entering the step loads the Config into the form, and
 * leaving it saves the form back, with any validation failure turned into a message string.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.v.ssh.Config;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import javax.swing.JComponent;

abstract class ConnectionPane implements WizardStep<Config> {
  private final @NotNull ConnectionForm panel;

  public ConnectionPane(@NotNull ServiceComponent parent) {
    panel = new ConnectionForm(parent);
  }

  @Override
  public @NotNull JComponent getComponent() {
    return panel.getComponent();
  }

  @Override
  public boolean isSkipped(@NotNull Config connection) {
    panel.load(connection);
    return false;
  }

  @Override
  public @Nullable String validate(@NotNull Config connection, @NotNull WizardPanel.Direction d) {
    // Returns null when saving succeeds; otherwise it returns the ValidationException's message,
    // whatever the direction d.
    try {
      panel.save(connection);
      return null;
    } catch (ValidationException e) {
      return e.message;
    }
  }
}
