/*
 * Popup form that edits one ScriptSource in place, with a name field and a word-wrapped pattern
 * area both prefilled from the filter. On accept, the trimmed name must be non-empty and absent
 * from existingNames. Only then are the name and trimmed content written back, before the
 * superclass accept runs. FilterListPanel builds existingNames without the edited filter's own
 * name, so keeping the current name passes the uniqueness check.
 */
package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.snapshot.ScriptSource;
import com.alvero.support.SnapshotException;
import com.alvero.ae.scroll.TitledScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.HashSet;

import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

final class FilterEditDialog extends PopupContent {
    private final ScriptSource filter;

    @NotNull
    private final HashSet<String> existingNames;

    final JTextField nameField;

    final JTextArea patternArea;

    FilterEditDialog(@NotNull ScriptSource filter, @NotNull HashSet<String> existingNames) {
        this.filter = filter;
        this.existingNames = existingNames;

        JPanel topPanel = new JPanel(new GridBagLayout());

        nameField = SwingUtils2.createTextField();

        // Row counter. The name label and field share y = 0. The help label takes y = 1, and the
        // scroll pane y = 2, so each post-increment moves to the next row.
        int y = 0;
        topPanel.add(SwingUtils.createLabelFor("Name:{N}", nameField), new GridConstraints(0, y, 1, 1, 0, 0, Anchor.WEST, Fill.NONE,
                new Insets(0, 0, 5, 10)));
        topPanel.add(nameField, new GridConstraints(1, y++, 1, 1, 1, 0, Anchor.WEST, Fill.HORIZONTAL,
                new Insets(0, 0, 5, 0)));

        patternArea = SwingUtils2.createTextArea();
        patternArea.setLineWrap(true);
        patternArea.setWrapStyleWord(true);
        TitledScrollPane scrollPane = new TitledScrollPane(patternArea);
        scrollPane.setPreferredSize(new Dimension(300, 150));
        topPanel.add(
                SwingUtils.createLabelFor("Specify line-separated list of classes or methods to be filtered; '*' " +
                                "wildcard is accepted.\n\n" +
                                "To specify classes or methods which must not be filtered, prepend the pattern with " +
                                "'+'.",
                        patternArea), new GridConstraints(0, y++, 2, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(10, 0, 5, 10)));
        topPanel.add(scrollPane, new GridConstraints(0, y, 2, 1, 1, 1, Anchor.CENTER, Fill.BOTH));

        // Prefilling means accepting without typing keeps the filter's current name and patterns.
        nameField.setText(filter.getName());
        patternArea.setText(filter.getContent());

        add(topPanel, BorderLayout.CENTER);

        setHelpTopic(ActionResources.filters.subTopic("format"));
    }

    @Override
    public void accept2() {
        // Trimming first means a name of only spaces, such as "   ", becomes empty and is rejected
        // below.
        String name = SwingUtils.getTrimmedText(nameField);

        // Both checks throw before anything is written, so a rejected accept leaves the filter
        // object unchanged.
        if (name.isEmpty())
            throw new SnapshotException("Filter should have not empty name");

        if (existingNames.contains(name))
            throw new SnapshotException("Filter should have unique name");

        // The pattern text is trimmed too, so leading and trailing blank lines are not stored.
        filter.setName(name);
        filter.setContent(SwingUtils.getTrimmedText(patternArea));

        super.accept2();
    }
}
