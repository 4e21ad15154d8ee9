/*
 * Wizard step around the RemoteJavaPathOptions panel, which also acts as its ConnectionSource. The
 * step keeps the last Config it was shown with, so the panel can query it, and it loads and saves
 * the panel the same way the connection pane does.
 */
package com.alvero.broker.wizard;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable;
import com.alvero.v.ssh.Config;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;
import com.alvero.ae.applist.RemoteJavaPathOptions;

import javax.swing.JComponent;

public abstract class ConnectionTab implements WizardStep<Config>, ConnectionSource {
  private final @NotNull RemoteJavaPathOptions panel;

  private @Nullable Config connection;

  public ConnectionTab(@NotNull ServiceComponent parent) {
    // Passing this gives the panel access to getConnection, which returns null until isSkipped has
    // run once.
    panel = RemoteJavaPathOptions.create(parent, this);
  }

  @Override
  public @NotNull JComponent getComponent() {
    return panel.getComponent();
  }

  @Override
  public boolean isSkipped(@NotNull Config connection) {
    // The config is stored before load, so getConnection already returns it while the panel is
    // loading.
    this.connection = connection;
    panel.load(connection);
    return false;
  }

  @Override
  public @Nullable String validate(@NotNull Config connection, @NotNull WizardPanel.Direction d) {
    try {
      panel.save(connection);
      return null;
    } catch (ValidationException e) {
      return e.message;
    }
  }

  @Override
  public @Nullable Config getConnection() {
    return connection;
  }
}
