/*
 * Dialog that edits CPU sampling settings as free text in a monospace area. The area starts with
 * ProfilingConfig.readCpuConfig(), a preset menu can replace its text, and ok() writes the trimmed
 * text back before delegating to the superclass.
 */
package com.alvero.ui;

import com.alvero.ak.action.MenuAction;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public final class CpuSamplingDialog extends OtherDialogPanel {
  /**
   * Package-private so PresetAction can replace its text through the preset menu.
   */
  final JTextArea settingsArea;

  public CpuSamplingDialog() {
    settingsArea = SwingUtils.createDefaultTextArea();
    TextComponentSupport.installSelectAll(settingsArea);
    SwingUtils.useMonospaceFont(settingsArea);

    final JScrollPane scrollPanel = SwingUtils.createScrollPanel(
        "Specify CPU sampling settings:", settingsArea, new Dimension(650, 350));
    add(scrollPanel, BorderLayout.CENTER);
    setFocusComponent(settingsArea);

    SwingUtils.setTextAndScrollTop(settingsArea, ProfilingConfig.readCpuConfig());

    setExtraButtons(new MenuAction[] {
      new PresetMenuAction(this)
    });
    setDefaultButtons();
    setHelpAction(ActionKind.SAMPLING_SETTINGS);
  }

  @Override
  public void ok() {
    ProfilingConfig.writeCpuConfig(ComponentUtils.getTrimmedText(settingsArea));
    super.ok();
  }
}
