/*
 * Popup content holding one scrollable text area where automatic capture triggers are typed;
 * getTriggersDescription returns that text through SwingUtils.getTrimmedText, and nothing here
 * parses or validates it.
 */
package com.alvero.ui.capture;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JTextArea;

import com.alvero.annotations.NotNull;
import com.alvero.ui.PopupContent;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SwingUtils2;
import com.alvero.ae.scroll.TitledScrollPane;

/**
 * Panel with a text area provides input for automatic snapshot capture triggers.
 */
final class TriggersPanel extends PopupContent {
    public TriggersPanel() {
        add(new JPanel(new GridBagLayout()), BorderLayout.CENTER);

        triggersArea = SwingUtils2.newSizedTextArea(10, 50);
        add(new TitledScrollPane(triggersArea), BorderLayout.CENTER);
    }

    @NotNull
    public String getTriggersDescription() {
        return SwingUtils.getTrimmedText(triggersArea);
    }

    @NotNull
    private final JTextArea triggersArea;
}
