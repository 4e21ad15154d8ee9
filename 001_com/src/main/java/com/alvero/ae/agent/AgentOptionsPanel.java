/*
 * Shows a dialog page with one labelled text field for a comma-separated list of agent options,
 * and captions the OK button "Attach". getOptions reads the field's text and passes it through
 * NumberParser.normalize before returning it.
 */
package com.alvero.ae.agent;

import com.alvero.annotations.NotNull;
import com.alvero.ui.Anchor;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.MenuIcons;
import com.alvero.ui.Scale;
import com.alvero.ui.SettingsPanelBase;
import com.alvero.ui.SwingUtils;
import com.alvero.util.NumberParser;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JTextField;

public final class AgentOptionsPanel extends SettingsPanelBase {
    @NotNull
    private final JTextField optionsField;

    public AgentOptionsPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        add(panel, BorderLayout.CENTER);

        this.optionsField = ComponentUtils.createTextField(40);
        // The options field is registered as the dialog's focus component.
        this.setFocusComponent(optionsField);

        // The label is created with a reference to the field it describes; its bottom inset is a
        // quarter scale unit.
        panel.add(
            SwingUtils.createLabel("Comma-separated list of agent options:", this.optionsField),
            new GridConstraints(
                0, 0,
                1, 1,
                0.0, 0.0,
                Anchor.WEST, Fill.NONE,
                new Insets(0, 0, Scale.toPixels(0.25), 0)
            )
        );

        // The field gets horizontal weight 1.0 and Fill.HORIZONTAL, so it takes the extra width
        // while the label keeps its natural size.
        panel.add(
            this.optionsField,
            new GridConstraints(
                0, 1,
                2, 1,
                1.0, 0.0,
                Anchor.WEST, Fill.HORIZONTAL
            )
        );

        this.getOkButton().setCaption("Attach");
        this.setDialogIcon(MenuIcons.startupOptions);
    }

    public String getOptions() {
        return NumberParser.normalize(SwingUtils.getText(this.optionsField));
    }
}
