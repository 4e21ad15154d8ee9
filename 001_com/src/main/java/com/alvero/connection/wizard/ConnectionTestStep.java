/*
 * Final wizard step that shows the test page. populatePage hands the profile to the page so its
 * test button can use it. Validation never blocks, and saveConnection applies the page, which
 * queues the profile.
 */
package com.alvero.connection.wizard;

import com.alvero.remote.ConnectionProfile;
import com.alvero.di.AppComponent2;
import com.alvero.ui.GuardedStep;
import com.alvero.ui.Wizard;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ConnectionTestStep extends GuardedStep<ConnectionProfile> {
  @NotNull
  private final AppComponent2 settings;
  @NotNull
  private final TestConnectionPage page;

  public ConnectionTestStep(@NotNull final AppComponent2 settings) {
    this.settings = settings;
    page = new TestConnectionPage(settings);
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
    // Leaving this step is never refused, in either direction; the profile is only handed on in
    // saveConnection.
    return null;
  }

  @Nullable
  @Override
  public String saveConnection(@NotNull final ConnectionProfile connection) {
    try {
      page.applyTo(connection);
      return null;
    } catch (ValidationException e) {
      return e.message;
    }
  }
}
