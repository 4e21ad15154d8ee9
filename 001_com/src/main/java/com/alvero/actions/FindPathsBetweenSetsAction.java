/*
 * Path search between two predefined sets of objects chosen by the user. createSelector always
 * returns a new SetPairEditor, so FindPathsAction.perform takes its dialog branch with settings
 * kept under the key "find-paths-action.between-sets". Inside the editor, two read-only text
 * fields show the names of the current From and To filters. Each field's button opens a
 * SetChooserPanel, and on OK the chosen set replaces the editor's fromSource or toSource. load
 * fills both fields from the stored settings, so a reopened dialog shows the last pair.
 */
package com.alvero.actions;

import com.alvero.injection.ServiceComponent;
import com.alvero.annotations.NotNull;
import com.alvero.filter.Filter;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.ShortcutInputPanel;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.SetChooserPanel;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionHelpers;
import com.alvero.ui.search.PathSearchDialog;
import com.alvero.ui.search.PathSearchSettings;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

public final class FindPathsBetweenSetsAction extends FindPathsAction {

    public FindPathsBetweenSetsAction(@NotNull ServiceComponent component) {
        super(component, "Find Paths between Sets", "find-paths-action.between-sets");
        setName("Paths between Predefined Sets...{b}");
        setDescription("Find paths between two predefined sets of objects");
    }

    @Override
    protected PathSearchDialog createSelector() {
        // A non-null dialog is what makes the base perform show the chooser rather than use the
        // current selection.
        return new SetPairEditor();
    }

    @Override
    public void prepare(@NotNull ActionContext actionContext) {
        // Needs only a snapshot, since both ends are chosen in the dialog and not taken from the
        // selection.
        setEnabled(ActionHelpers.getSnapshot(actionContext) != null);
    }

    /**
     * An inner class so that its listeners can reach the outer action's context for preferences
     * and predefined sets.
     */
    private final class SetPairEditor extends PathSearchDialog {
        private ShortcutInputPanel fromField;
        private ShortcutInputPanel toField;

        @Override
        protected JPanel createPanel() {
            fromField = new ShortcutInputPanel();
            // The Alt+M and Alt+O keystrokes on the two choose buttons match the letters marked in
            // the "From:{m}" and "To:{o}" labels.
            fromField.setShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.ALT_DOWN_MASK), 2);
            fromField.textField.setColumns(30);
            toField = new ShortcutInputPanel();
            toField.setShortcut(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.ALT_DOWN_MASK), 2);
            toField.textField.setColumns(30);

            JPanel panel = new JPanel(new GridBagLayout());
            final PreferenceStore preferences = context.getRegistry();
            // The From label and field use second coordinate 0 and the To pair use 1. Only the
            // fields get weight 1.0 and horizontal fill, so they stretch while the labels keep
            // their size.
            panel.add(SwingUtils.createLabelFor("From:{m}", fromField.button),
                    new GridConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 10)));
            // The text is not editable, so a set can be set only through the chooser button.
            fromField.textField.setEditable(false);
            fromField.button.addActionListener(event -> {
                // The chooser opens on the current fromSource; a cancel leaves the existing choice
                // as it was.
                SetChooserPanel panel1 = new SetChooserPanel(fromSource, preferences, context.getPredefinedSets());
                if (panel1.showDialog("Choose Set").isOk()) {
                    setFrom(panel1.getSelectedSet());
                }
            });
            panel.add(fromField, new GridConstraints(1, 0, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));

            panel.add(SwingUtils.createLabelFor("To:{o}", toField.button),
                    new GridConstraints(0, 1, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 10)));
            toField.textField.setEditable(false);
            toField.button.addActionListener(event -> {
                SetChooserPanel panel1 = new SetChooserPanel(toSource, preferences, context.getPredefinedSets());
                if (panel1.showDialog("Choose Set").isOk()) {
                    setTo(panel1.getSelectedSet());
                }
            });
            panel.add(toField, new GridConstraints(1, 1, 1, 1, 1.0, 0.0, Anchor.CENTER, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));

            return panel;
        }

        @Override
        public void load(@NotNull PathSearchSettings settings) {
            // super.load runs first, then both fields are refreshed from settings.fromSource and
            // settings.toSource.
            super.load(settings);
            setFrom(settings.fromSource);
            setTo(settings.toSource);
        }

        /**
         * Keeps the filter and its shown name in step; a null filter gives null text.
         */
        private void setFrom(Filter fromSource) {
            this.fromSource = fromSource;
            String s = this.fromSource != null ? this.fromSource.getName() : null;
            fromField.setText(s);
        }

        private void setTo(Filter toSource) {
            this.toSource = toSource;
            String s = this.toSource != null ? this.toSource.getName() : null;
            toField.setText(s);
        }
    }
}
