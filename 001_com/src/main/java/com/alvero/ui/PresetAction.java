/*
 * Menu entry named after one preset. Choosing it replaces the text of the owning
 * CpuSamplingDialog's settings area with the preset's settings and scrolls to the top; nothing is
 * saved until the dialog's ok().
 */
package com.alvero.ui;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;

import org.jetbrains.annotations.NotNull;

class PresetAction extends MenuAction {
  final String presetName;
  final String presetSettings;
  final PresetMenuAction menu;

  PresetAction(PresetMenuAction menu, String presetName, String presetSettings) {
    this.menu = menu;
    this.presetName = presetName;
    this.presetSettings = presetSettings;
    setText(presetName);
  }

  @Override
  public void performAction(@NotNull ActionContext actionContext) {
    SwingUtils.setTextAndScrollTop(menu.dialog.settingsArea, presetSettings);
  }
}
