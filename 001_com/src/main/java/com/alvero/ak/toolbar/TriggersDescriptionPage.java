/*
 * Dialog panel with a scrollable text area where the user types a triggers description. The text
 * is read back trimmed.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ComponentUtils;
import com.alvero.ui.DialogPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.scroll.PanelWrapper;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import org.jetbrains.annotations.NotNull;

final class TriggersDescriptionPage extends DialogPanel {

  @NotNull
  private final JTextArea triggersArea;

  public TriggersDescriptionPage() {
    add(new JPanel(new GridBagLayout()), BorderLayout.CENTER);
    triggersArea = SwingUtils.createTextArea(10, 50);
    add(new PanelWrapper(triggersArea), BorderLayout.CENTER);
  }

  @NotNull
  public String getTriggersDescription() {
    // Returns the text area content with surrounding whitespace trimmed.
    String text = ComponentUtils.getTrimmedText(triggersArea);
    return text;
  }
}
