package com.alvero.proxy;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

/**
 * {@link ProxyModePanel} under the names that the connection wizard's proxy page uses.
 */
public final class ProxySettingsEditor extends ProxyModePanel {
  @NotNull
  public JComponent getComponent() { return getRootComponent(); }

  /**
   * Shows the given settings in the panel.
   */
  public void setSettings(@NotNull ProxySettings2 settings) { loadSettings(settings); }

  /**
   * Writes the panel's values into settings and returns the result; invalid input throws
   * ValidationException.
   */
  @NotNull
  public ProxySettings2 applyTo(@NotNull ProxySettings2 settings) throws com.alvero.broker.wizard.ValidationException { return buildSettings(settings); }
}
