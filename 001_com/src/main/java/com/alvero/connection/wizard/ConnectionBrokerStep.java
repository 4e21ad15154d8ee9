/*
 * Wizard step that shows a broker page and moves data between it and the profile being edited;
 * subclasses supply the remaining WizardStep members.
 */
package com.alvero.connection.wizard;

import com.alvero.remote.ConnectionProfile;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ConnectionBrokerStep implements WizardStep<ConnectionProfile> {
  @NotNull
  private final ConnectionBrokerPage page;

  public ConnectionBrokerStep() {
    page = new ConnectionBrokerPage();
  }

  @NotNull
  @Override
  public JComponent getComponent() {
    return page.getComponent();
  }

  @Override
  public boolean populatePage(@NotNull final ConnectionProfile connection) {
    page.loadFrom(connection);
    return false;
  }

  @Nullable
  @Override
  public String validateStep(@NotNull final ConnectionProfile connection, @NotNull final Wizard.Direction direction) {
    try {
      page.applyTo(connection);
      return null;
    } catch (ValidationException e) {
      return e.message;
    }
  }
}
