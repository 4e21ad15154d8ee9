/*
 * Pop-up editor for profiler startup options, shown one per line but stored and returned as a
 * single comma-separated string. The constructor turns commas into line breaks for display,
 * accept2 turns them back and asks the native validator, and getStartupOptions returns the
 * trimmed, re-joined text.
 */
package com.alvero.clr;

import com.alvero.Natives;
import com.alvero.annotations.NotNull;
import com.alvero.appserver.FileUtils;
import com.alvero.support.Dialogs;
import com.alvero.ui.ActionResources;
import com.alvero.ui.IconSet;
import com.alvero.ui.PopupContent;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JTextArea;

public final class ProfilerOptionsDialog extends PopupContent {
  @NotNull
  private final JTextArea optionsArea;
  @NotNull
  private final IconSet dialogOwner;

  /**
   * Stored commas become line breaks for editing, e.g. "a,b" shows as two lines.
   */
  public ProfilerOptionsDialog(@NotNull FileUtils startupOptions, @NotNull IconSet dialogOwner) {
    this.dialogOwner = dialogOwner;
    optionsArea = SwingUtils2.createTextArea();
    setupTextArea(optionsArea);
    SwingUtils2.setMonospaced(optionsArea);
    var textAreaPanel = SwingUtils2.createLabeledArea("Startup options one per line or comma-separated:",
        optionsArea, new Dimension(650, 350));
    add(textAreaPanel, BorderLayout.CENTER);
    setFocusComponent(optionsArea);
    optionsArea.setText(startupOptions.asString().replace(',', '\n'));
    setIcon(ActionResources.DIALOG_ICON);
  }

  /** Registers the area with the dialog's text-editing support (PopupContent.registerTextComponent). */
  private static void setupTextArea(@NotNull JTextArea area) {
    registerTextComponent(area);
  }

  @Override
  public void accept2() {
    // Lines are joined back with commas before validation; a non-empty result names the rejected
    // option, an error dialog is shown and super.accept2 is skipped.
    String invalid = Natives.validateStartupOptions(SwingUtils.getTrimmedText(optionsArea).replace('\n', ','));
    if (!invalid.isEmpty()) {
      Dialogs.showDialog("Invalid option: " + invalid, "Error - Example Java Profiler 2026.3.171",
          new String[] {"OK"}, 0, dialogOwner.frame, ActionResources.DIALOG_ICON);
      return;
    }
    super.accept2();
  }

  public FileUtils getStartupOptions() {
    // Example: trimmed text "a\nb" is returned as "a,b"; a value typed with commas passes through
    // unchanged.
    return new FileUtils(SwingUtils.getTrimmedText(optionsArea).replace('\n', ','));
  }

  public FileUtils getOptions() { return getStartupOptions(); }
}
