/*
 * Two-step wizard page built on one PluginRef: an IDE picker followed by the plugin install panel.
 * The picker allows only the PluginInstallPanel as its next step.
 */
package com.alvero.installer;

import com.alvero.annotations.NotNull;
import com.alvero.injection.ServiceComponent;
import com.alvero.ui.WizardPanel;
import com.alvero.ui.WizardStep;

import java.util.List;

public class InstallPluginPage extends WizardPanel<PluginRef> {
  public InstallPluginPage(@NotNull ServiceComponent context) {
    super(new PluginRef());

    // One registry is shared by both steps, so the plugin chosen in the picker comes from the same
    // registry the install panel uses.
    PluginRegistry registry = new PluginRegistry(context);

    setSteps(List.of(new IdePickerPanel(context, registry) {
          public boolean canNavigateTo(@NotNull PluginRef object, @NotNull WizardStep<PluginRef> panel) {
            return panel instanceof PluginInstallPanel;
          }
        },
        new PluginInstallPanel(registry)));
  }

  @Override
  @NotNull
  protected String getFinishTitle() {
    return "Install Plugin{I}";
  }
}
