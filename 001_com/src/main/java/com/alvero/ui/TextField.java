package com.alvero.ui;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;
import com.alvero.registry.LocalizedString;

import java.awt.Component;
import java.awt.event.ActionListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.plaf.UIResource;

public class TextField extends HistoryComboBox {

    public TextField(@NotNull LocalizedString key, @Nullable2 String defaultValue) {
        super(key, defaultValue);
    }

    /**
     * The look and feel's editor, wrapped so that callers can bind keys to getEditor() as to a
     * component (InspectionPanel: Enter starts the inspection): key bindings go to the editor's
     * text field. A UIResource, so each updateUI installs (and wraps) a fresh editor as before.
     */
    public static final class Editor extends JComponent implements ComboBoxEditor, UIResource {
        @NotNull
        private final ComboBoxEditor editor;

        Editor(@NotNull ComboBoxEditor editor) {
            this.editor = editor;
        }

        @Override
        public Component getEditorComponent() {
            return editor.getEditorComponent();
        }

        @Override
        public void setItem(Object item) {
            editor.setItem(item);
        }

        @Override
        public Object getItem() {
            return editor.getItem();
        }

        @Override
        public void selectAll() {
            editor.selectAll();
        }

        @Override
        public void addActionListener(ActionListener l) {
            editor.addActionListener(l);
        }

        @Override
        public void removeActionListener(ActionListener l) {
            editor.removeActionListener(l);
        }

        @Override
        public void registerKeyboardAction(ActionListener action, KeyStroke keyStroke, int condition) {
            ((JComponent) getEditorComponent()).registerKeyboardAction(action, keyStroke, condition);
        }
    }

    @Override
    public void setEditor(ComboBoxEditor editor) {
        super.setEditor(editor == null || editor instanceof Editor ? editor : new Editor(editor));
    }

    @Override
    public Editor getEditor() {
        return (Editor) super.getEditor();
    }

    // setVisibleColumns and setText under the names the inspection and connection panels use.
    public final void setColumns(int columns) { setVisibleColumns(columns); }
    public final void setValue(@Nullable2 String value) { setText(value); }
    public final void setChosenValue(@Nullable2 String value) { setText(value); }

    /**
     * Hook for subclasses. The default returns the text unchanged, so convert yields the string as
     * typed.
     */
    @NotNull
    protected String normalize(@NotNull String s) {
        return s;
    }

    @NotNull
    @Override
    protected Object convert(@NotNull String s) {
        return normalize(s);
    }
}
