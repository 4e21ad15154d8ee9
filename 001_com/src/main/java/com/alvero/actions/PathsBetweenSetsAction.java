/*
 * Finds reference paths between two sets picked from the predefined sets, rather than from GC
 * roots. It gives PathsSearchAction a picker panel holding two read-only fields. Each field's
 * button opens a HeapSetChooser over the predefined sets and, on OK, stores the chosen Query in
 * the panel's from or to slot and shows its name. configure seeds both slots from the PickerState,
 * and the base class collects them after the dialog closes.
 */
package com.alvero.actions;

import com.alvero.di.AppComponent2;
import com.alvero.query.xml.Query;
import com.alvero.registry.PreferenceStore;
import com.alvero.ui.ComponentUtils;
import com.alvero.ui.Fill;
import com.alvero.ui.GridConstraints;
import com.alvero.ui.HeapSetChooser;
import com.alvero.ui.PathField;
import com.alvero.ui.Position;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.context.ActionSelections;
import com.alvero.ui.dialog.PickerPanel;
import com.alvero.ui.dialog.PickerState;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.jetbrains.annotations.NotNull;

public final class PathsBetweenSetsAction extends PathsSearchAction {
    public PathsBetweenSetsAction(@NotNull AppComponent2 appComponent2) {
        super(appComponent2, "Find Paths between Sets", "find-paths-action.between-sets");
        if (appComponent2 == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        setText("Paths between Predefined Sets...{b}");
        setShortDescription("Find paths between two predefined sets of objects");
    }

    @Override
    protected PickerPanel createPicker() {
        // A new panel is built on each call, so values carry over between runs only through the
        // PickerState passed to configure.
        return new SetPickerPanel();
    }

    @Override
    public void beforeAction(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        // Enabled only when the context yields a selected object.
        setEnabled(ActionSelections.findSelectedObject(actionContext) != null);
    }

    private final class SetPickerPanel extends PickerPanel {
        private PathField fromField;
        private PathField toField;

        private SetPickerPanel() {
        }

        @Override
        protected JPanel createPanel() {
            this.fromField = new PathField();
            // 77 and 512 are KeyEvent.VK_M and ALT_DOWN_MASK, matching the {m} mnemonic of the
            // From label; 79 below is VK_O for the To field.
            this.fromField.setShortcut(KeyStroke.getKeyStroke(77, 512), 2);
            this.fromField.textField.setColumns(30);
            this.toField = new PathField();
            this.toField.setShortcut(KeyStroke.getKeyStroke(79, 512), 2);
            this.toField.textField.setColumns(30);
            JPanel main = new JPanel(new GridBagLayout());
            final PreferenceStore store = PathsBetweenSetsAction.this.context.getPreferences();
            main.add(ComponentUtils.createLabelFor("From:{m}", this.fromField.button), new GridConstraints(0, 0, 1, 1, 0.0d, 0.0d, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 10)));
            // The text cannot be typed; the chooser button is the only way to set it, which keeps
            // the shown name in step with the from slot.
            this.fromField.textField.setEditable(false);
            this.fromField.button.addActionListener(event -> {
                // The chooser is given the current from value along with the stored preferences
                // and predefined sets.
                HeapSetChooser chooser = new HeapSetChooser(SetPickerPanel.this.from, store, PathsBetweenSetsAction.this.context.getPredefinedSets());
                if (chooser.showDialog("Choose Set").isOk()) {
                    // A cancelled chooser leaves the previous set in place.
                    SetPickerPanel.this.setFrom(chooser.getSelectedSet());
                }
            });
            // Each field sits beside its label in the same row and is the only cell with a nonzero
            // weight (1.0) and horizontal fill, so the fields take the extra width.
            GridConstraints gridConstraints = new GridConstraints(1, 0, 1, 1, 1.0d, 0.0d, Position.CENTER, Fill.HORIZONTAL, new Insets(0, 0, 3, 0));
            main.add(this.fromField, gridConstraints);
            // i becomes 1, the row used for the To label and field.
            int i = 0 + 1;
            main.add(ComponentUtils.createLabelFor("To:{o}", this.toField.button), new GridConstraints(0, i, 1, 1, 0.0d, 0.0d, Position.WEST, Fill.NONE, new Insets(0, 0, 3, 10)));
            this.toField.textField.setEditable(false);
            this.toField.button.addActionListener(event -> {
                HeapSetChooser chooser = new HeapSetChooser(SetPickerPanel.this.to, store, PathsBetweenSetsAction.this.context.getPredefinedSets());
                if (chooser.showDialog("Choose Set").isOk()) {
                    SetPickerPanel.this.setTo(chooser.getSelectedSet());
                }
            });
            main.add(this.toField, new GridConstraints(1, i, 1, 1, 1.0d, 0.0d, Position.CENTER, Fill.HORIZONTAL, new Insets(0, 0, 3, 0)));
            return main;
        }

        @Override
        public void configure(@NotNull PickerState pickerState) {
            if (pickerState == null) {
                throw new IllegalArgumentException("Parameter 1 must not be null");
            }
            // The base configure runs first; both slots are then set through the setters so the
            // text fields also show the names.
            super.configure(pickerState);
            setFrom(pickerState.from);
            setTo(pickerState.to);
        }

        private void setFrom(Query query) {
            this.from = query;
            // A null query clears the field text instead of failing.
            this.fromField.setText(this.from != null ? this.from.getName() : null);
        }

        private void setTo(Query query) {
            this.to = query;
            this.toField.setText(this.to != null ? this.to.getName() : null);
        }
    }
}
