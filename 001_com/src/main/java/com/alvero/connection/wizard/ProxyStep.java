/*
 * Wizard step wrapping a proxy page. populatePage loads the profile into the page, and
 * validateStep writes the page back into the profile in either direction, returning null on
 * success.
 */
package com.alvero.connection.wizard;

import com.alvero.remote.ConnectionProfile;
import com.alvero.ui.Wizard;
import com.alvero.ui.WizardStep;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

abstract class ProxyStep implements WizardStep<ConnectionProfile> {
  @NotNull
  private final ProxyPage page;

  public ProxyStep() {
    page = new ProxyPage();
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
