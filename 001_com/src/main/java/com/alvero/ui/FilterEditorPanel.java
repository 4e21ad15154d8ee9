/*
 * Builds a dialog panel for editing a named filter: a name field and a wrapping text area of
 * patterns, both filled from the NamedText when the panel is constructed. Nothing is written back
 * until ok, which checks the trimmed name against existingNames and only then stores the trimmed
 * name and body into the same NamedText instance and lets DialogPanel finish.
 */
package com.alvero.ui;

import com.alvero.graph.NamedText;
import com.alvero.ui.scroll.PanelWrapper;
import com.alvero.util2.FileAccessException;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.jetbrains.annotations.NotNull;

final class FilterEditorPanel extends DialogPanel {

    private final NamedText filter;
    @NotNull
    private final HashSet<String> existingNames;

    final JTextField nameField;
    final JTextArea patternArea;

    FilterEditorPanel(@NotNull NamedText filter, @NotNull HashSet<String> existingNames) {
        super();
        this.filter = filter;
        this.existingNames = existingNames;
        JPanel topPanel = new JPanel(new GridBagLayout());
        nameField = SwingUtils.createDefaultTextField();
        topPanel.add(ComponentUtils.createLabelFor("Name:{N}", nameField),
            new GridConstraints(0, 0, 1, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(0, 0, 5, 10)));
        topPanel.add(nameField, new GridConstraints(1, 0, 1, 1, 1, 0, Position.WEST, Fill.HORIZONTAL,
                new Insets(0, 0, 5, 0)));
        patternArea = SwingUtils.createDefaultTextArea();
        patternArea.setLineWrap(true);
        patternArea.setWrapStyleWord(true);
        // The wrapper, not the area itself, gets the 300 by 150 preferred size that sizes the
        // pattern region.
        PanelWrapper areaPanel = new PanelWrapper(patternArea);
        areaPanel.setPreferredSize(new Dimension(300, 150));
        topPanel.add(ComponentUtils.createLabelFor(
                "Specify line-separated list of classes or methods to be filtered; '*' wildcard is accepted.\n" +
                "\n" +
                "To specify classes or methods which must not be filtered, prepend the pattern with '+'.",
                patternArea),
            new GridConstraints(0, 1, 2, 1, 0, 0, Position.WEST, Fill.NONE, new Insets(10, 0,
                    5, 10)));
        topPanel.add(areaPanel, new GridConstraints(0, 2, 2, 1, 1, 1, Position.CENTER, Fill.BOTH));
        nameField.setText(filter.getName());
        patternArea.setText(filter.getBody());
        add(topPanel, BorderLayout.CENTER);
        setHelpAction(HelpTopics.FILTERS.withFragment("format"));
    }

    /**
     * Both checks throw before any field of the filter changes, so a rejected name leaves the
     * NamedText as it was and super.ok is not reached. A name typed as ' a ' is stored as 'a'; if
     * existingNames holds the filter's current name, keeping that name is rejected as a duplicate.
     */
    public void ok() {
        String name = ComponentUtils.getTrimmedText(nameField);
        if (name.isEmpty()) {
            throw new FileAccessException("Filter should have not empty name");
        }
        if (existingNames.contains(name)) {
            throw new FileAccessException("Filter should have unique name");
        }
        filter.setName(name);
        filter.setBody(ComponentUtils.getTrimmedText(patternArea));
        super.ok();
    }

}
