/*
 * Lets the user edit the comma-separated startup options as one option per line in a monospace
 * text area. On OK, the text is trimmed, line breaks become commas, and the result is checked
 * natively before the normal OK handling runs. getOptions builds the result from the same
 * converted text.
 */
package com.alvero.clr;

import com.alvero.Natives;
import com.alvero.appserver.AgentOptions;
import com.alvero.ui.ActionKind;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.DialogPanel;
import com.alvero.ui.IconSet;
import com.alvero.ui.SwingUtils;
import com.alvero.util2.Dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

public final class StartupOptionsPanel extends DialogPanel {
  @NotNull private final JTextArea optionsArea;
  @NotNull private final IconSet owner;

  public StartupOptionsPanel(@NotNull AgentOptions options, @NotNull IconSet owner) {
    this.owner = owner;
    this.optionsArea = SwingUtils.createDefaultTextArea();
    setupTextArea(this.optionsArea);
    SwingUtils.useMonospaceFont(this.optionsArea);
    Component scroll = SwingUtils.createScrollPanel("Startup options one per line or comma-separated:", optionsArea, new Dimension(650, 350));
    add(scroll, BorderLayout.CENTER);
    setInitialFocus(this.optionsArea);
    // Commas become line breaks for display, so "a,b" shows as two lines; onOk and getOptions
    // reverse this.
    optionsArea.setText(options.joinOptions().replace(',', '\n'));
    setActionKind(ActionKind.CLR_STARTUP_OPTIONS);
  }

  @Override
  public void onOk() {
    String optionsStr = ComponentUtils.getTrimmedText(optionsArea).replace('\n', ',');
    String invalidOption = Natives.validateStartupOptions(optionsStr);
    // A non-empty result is the rejected option and is shown in the message. Returning here skips
    // super.onOk(), so the dialog's normal OK handling does not run.
    if (!invalidOption.isEmpty()) {
      Dialogs.showOptionDialogWithCallback("Invalid option: " + invalidOption, "Error - Sample App 2024.9-b159", new String[]{"OK"}, 0, this.owner.mainFrame, ActionKind.CLR_STARTUP_OPTIONS);
      return;
    }
    super.onOk();
  }

  public AgentOptions getOptions() {
    // Uses the same trim and newline-to-comma conversion as onOk, so the returned options match
    // the string that was validated.
    return new AgentOptions(ComponentUtils.getTrimmedText(optionsArea).replace('\n', ','));
  }
}
