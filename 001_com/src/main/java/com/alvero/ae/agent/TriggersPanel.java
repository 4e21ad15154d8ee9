/*
 * Settings panel holding a scrollable multi-line text area whose contents are returned as the
 * triggers description.
 */
package com.alvero.ae.agent;

import com.alvero.ui.ComponentUtils;
import com.alvero.ui.SettingsPanelBase;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.scroll.TextAreaScroller;
import com.alvero.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

final class TriggersPanel extends SettingsPanelBase {
    @NotNull
    private final JTextArea triggersArea;

    public TriggersPanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        this.add(panel, BorderLayout.CENTER);
        triggersArea = ComponentUtils.createTextArea(10, 50);
        TextAreaScroller scroll = new TextAreaScroller(triggersArea);
        add(scroll, BorderLayout.CENTER);
    }

    @NotNull
    public String getTriggersDescription() {
        // The text is read at call time, so it reflects the user's latest edits.
        return SwingUtils.getText(triggersArea);
    }
}
