/*
 * Menu action that starts or stops a flight recording on the agent. Its popup item's button uses
 * as its tooltip a settings panel that lists the agent's recording configurations. perform sends
 * the panel's settings when turning recording on and an empty settings message when turning it
 * off. updateState keeps the panel in step with the agent's current recording.
 */
package com.alvero.ae.agent;

import com.alvero.client.remote.errors.JfrConfigException;
import com.alvero.annotations.NotNull;
import com.alvero.protocol.generated.JfrConfig;
import com.alvero.protocol.generated.JfrMode;
import com.alvero.protocol.generated.JfrRecordingSettings;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.ProfilingSettings;
import com.alvero.ui.context.ActionContext;

import java.util.List;

final class JfrRecordingAction extends ProfilingMenuAction {
  public JfrRecordingAction(@NotNull AgentContext context) {
    super(context);
  }

  @Override
  public void perform(@NotNull ActionContext context) {
    JfrMode mode = this.context.getStatus().isJfrEnabled() ? JfrMode.JFR_MODE_OFF : JfrMode.JFR_MODE_ON;
    JfrRecordingSettings jfrRecordingSettings;
    if (mode == JfrMode.JFR_MODE_ON) {
      // Settings are read from the cached popup item, so they reflect what the user chose in the
      // panel the popup displays.
      jfrRecordingSettings = ((JfrRecordingItem) getOrCreateComponent()).jfrSettingsPanel.getSettings();
    } else {
      jfrRecordingSettings = JfrRecordingSettings.newBuilder().build();
    }

    runAction(() -> agent.setJfrMode(mode, jfrRecordingSettings));
  }

  @Override
  public void update(@NotNull ActionContext context) {
    super.update(context);
    ProfilingSettings settings = getSettings();

    if (this.context.getStatus().isJfrEnabled()) {
      setLabel(settings.jfrStopLabel);
    } else {
      setLabel(settings.jfrStartLabel);
    }
  }

  @NotNull
  public JfrRecordingItem createJfrItem() {
    return new JfrRecordingItem(context);
  }

  @Override
  @NotNull
  public ActionItem createPopupComponent() {
    return createJfrItem();
  }

  static final class JfrRecordingItem extends ActionItem {
    @NotNull
    private final ActionButton toggleButton;

    @NotNull
    private final JfrSettingsPanel jfrSettingsPanel;

    public JfrRecordingItem(@NotNull AgentContext context) {
      super(context);

      jfrSettingsPanel = new JfrSettingsPanel(getJfrConfigs());
      toggleButton = new ActionButton(getSettings(), "", jfrSettingsPanel, MenuIcons.ProfilingIcons.jfrIcon);
      add(toggleButton);
    }

    @NotNull
    private List<? extends JfrConfig> getJfrConfigs() {
      // A JfrConfigException yields an empty list, so the item and its panel are still built when
      // the agent cannot supply configurations.
      try {
        return context.getAgent().getJfrConfigs();
      } catch (JfrConfigException e) {
        return List.of();
      }
    }

    @Override
    protected void updateState() {
      boolean isEnabled = context.getStatus().isJfrEnabled();
      if (isEnabled) {
        toggleButton.setTitle("Stop flight recording");
      } else {
        toggleButton.setTitle("Start flight recording");
      }

      // While recording, the panel is given the agent's active settings; otherwise it gets null.
      JfrRecordingSettings config = isEnabled
              ? context.getAgent().getJfrRecordingSettings()
              : null;
      jfrSettingsPanel.setSettings(config);
    }
  }
}
