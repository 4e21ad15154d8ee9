/*
 * Builds the body of an attach dialog that asks for agent options as one line of text. The
 * constructor lays out a label and a text field, gives the field initial focus and renames the OK
 * action to Attach. Callers read the entered value back through getAgentOptions.
 */
package com.alvero.ak.toolbar;

import com.alvero.ui.ActionKind;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.DialogBody;
import com.alvero.ui.Dimens;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.Position;
import com.alvero.ui.SwingUtils;
import com.alvero.support.StringUtils;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

public final  class AgentOptionsPanel extends DialogBody {

  private final @NotNull JTextField optionsField;



  public AgentOptionsPanel() {
    final JPanel centerPanel = new JPanel(new GridBagLayout());
    add(centerPanel, BorderLayout.CENTER);

    optionsField = SwingUtils.createTextField(40);
    setFocusComponent(optionsField);

    final GridConstraints c = new GridConstraints(0, 0, 1, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(0, 0, Dimens.scale(0.25), 0));
    centerPanel.add(ComponentUtils.createLabelFor("Comma-separated list of agent options:", optionsField), c);
    centerPanel.add(optionsField, new GridConstraints(0, 1, 2, 1, 1, 0, Position.WEST, Fill.HORIZONTAL));

    getOkAction().setCaption("Attach");
    setDialogIcon(ActionKind.ATTACH);
  }

  /**
   * Result is the field's trimmed text passed through StringUtils.nullIfEmpty. Nothing splits it
   * on commas here, so the whole list reaches the caller as one string.
   */
  public String getAgentOptions() {
    return StringUtils.nullIfEmpty(ComponentUtils.getTrimmedText(optionsField));
  }

}
