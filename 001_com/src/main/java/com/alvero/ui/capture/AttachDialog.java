/*
 * Popup for entering agent options before an attach. It has a labeled, sized text field that gets
 * focus, and its OK action is renamed Attach. The entered text is read back through getOptions,
 * trimmed and turned to null when blank.
 */
package com.alvero.ui.capture;

import com.alvero.annotations.NotNull;
import com.alvero.support.Strings;
import com.alvero.ui.ActionResources;
import com.alvero.ui.Anchor;
import com.alvero.ui.DpiScale;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.PopupContent;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;

public final class AttachDialog extends PopupContent {
  private final @NotNull JTextField optionsField;

  public AttachDialog() {
    final JPanel content = new JPanel(new GridBagLayout());
    add(content, BorderLayout.CENTER);
    optionsField = SwingUtils2.createSizedTextField(40);
    setFocusComponent(optionsField);
    content.add(
        SwingUtils.createLabelFor("Comma-separated list of agent options:", optionsField),
        new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE,
            new Insets(0, 0, DpiScale.scaleToCellWidth(0.25), 0)));
    content.add(optionsField, new GridConstraints(0, 1, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL));
    getOkAction().setName("Attach");
    setHelpTopic(ActionResources.startupOptions);
  }

  /**
   * Returns the same value as getOptions.
   */
  public String getAgentOptions() { return getOptions(); }

  public String getOptions() {
    // Trimming comes first, so input of only spaces also becomes null, as an empty field does.
    return Strings.emptyToNull(SwingUtils.getTrimmedText(optionsField));
  }
}
