/*
 * Dialog that edits proxy settings through a ProxyModePanel: the panel is filled from the current
 * settings at construction, and on OK its result is validated and stored back before super.accept2
 * runs.
 */
package com.alvero.proxy;

import com.alvero.annotations.NotNull;
import com.alvero.broker.wizard.ValidationException;
import com.alvero.support.Dialogs;
import com.alvero.ui.BaseDialog;
import com.alvero.ui.UiUtils;

import java.awt.BorderLayout;

public class ProxyConfigurator extends BaseDialog {
  @NotNull
  private final ProxySettings settings;
  @NotNull
  private final ProxySettings2 config;
  @NotNull
  private final ProxyModePanel modePanel;

  public ProxyConfigurator(@NotNull ProxySettings settings) {
    this.settings = settings;
    this.config = settings.getSettings();
    modePanel = new ProxyModePanel();
    modePanel.loadSettings(config);
    add(modePanel.getRootComponent(), BorderLayout.CENTER);
    addOkCancelButtons();
  }

  @Override
  public void accept2() {
    ProxySettings2 updated;
    try {
      updated = modePanel.buildSettings(config);
    } catch (ValidationException e) {
      Dialogs.showInformationMessage(e.message);
      UiUtils.focusComponent(e.component);
      return;
    }
    settings.setSettings(updated);
    super.accept2();
  }

  public void configureProxy() {
    findHandle("Configure Proxy");
  }

  /**
   * Both aliases just call configureProxy.
   */
  public void configure() { configureProxy(); }

  public void showDialog() { configureProxy(); }
}
