/*
 * Metal-based combo-box UI that replaces the popup, renderer, editor and arrow button with themed
 * versions. The popup gets a separator-colored border, and items render through toString. The
 * editable editor is a styled text field. When the popup is open, Enter closes it; otherwise Enter
 * commits the text and clicks the root pane's default button. An "editable" property listener is
 * registered while the arrow button is configured, so the arrow button follows later changes to
 * the combo's editability.
 */
package com.alvero.ae.ai.button;

import com.alvero.ui.ListItemRenderer;
import com.alvero.ui.SwingUtils2;

import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeListener;

import javax.swing.ComboBoxEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.ListCellRenderer;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicComboBoxEditor;
import javax.swing.plaf.basic.BasicComboPopup;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

import com.alvero.annotations.NotNull;

public final class CustomComboBoxUI extends MetalComboBoxUI {
    /**
     * The cast holds because createArrowButton always returns an ArrowButton.
     */
    @NotNull private final PropertyChangeListener editableListener = evt -> ((ArrowButton) arrowButton).refreshEditableState();

    /**
     * The argument is ignored and a fresh instance is returned, since the UI holds per-combo state
     * such as the listener and the arrow button.
     */
    public static ComponentUI createUI(JComponent b) {
        return new CustomComboBoxUI();
    }

    private CustomComboBoxUI() {
    }

    @Override
    public int getBaseline(JComponent c, int width, int height) {
        return super.getBaseline(c, width, height) + 3;
    }
    @Override
    protected ComboPopup createPopup() {
        return new BorderedComboPopup(comboBox);
    }

    private static final class BorderedComboPopup extends BasicComboPopup {
        public BorderedComboPopup(JComboBox combo) {
            super(combo);
        }

        @Override
        protected void configurePopup() {
            super.configurePopup();
            setBorder(new PopupBorder(ThemeColors.separatorPalette.separatorColor));
        }
    }

    @Override
    protected ListCellRenderer createRenderer() {
        return new ComboItemRenderer();
    }

    @Override
    protected ComboBoxEditor createEditor() {
        return new ComboBoxTextEditor(comboBox);
    }

    @Override
    public Dimension getPreferredSize(@NotNull JComponent c) {
        Dimension pref = super.getPreferredSize(c);

        // Editable combos take their height from the editor component's preferred size while
        // keeping the parent's width.
        if (((JComboBox) c).isEditable()) {
            Dimension prefE = comboBox.getEditor().getEditorComponent().getPreferredSize();
            return new Dimension(pref.width, prefE.height);
        }

        return pref;
    }

    @Override
    protected JButton createArrowButton() {
        // Editability is passed at creation, and later changes reach the button through
        // editableListener.
        return new ArrowButton(comboBox, comboBox.isEditable(), currentValuePane, listBox);
    }

    @Override
    public void configureArrowButton() {
        super.configureArrowButton();
        // This is paired with the removal in unconfigureArrowButton, so the listener does not stay
        // on the combo after the UI is uninstalled.
        comboBox.addPropertyChangeListener("editable", editableListener);
    }

    @Override
    public void unconfigureArrowButton() {
        super.unconfigureArrowButton();
        comboBox.removePropertyChangeListener("editable", editableListener);
    }

    private static final class ComboBoxTextEditor extends BasicComboBoxEditor implements UIResource {
        public ComboBoxTextEditor(final JComboBox combo) {
            editor = SwingUtils2.createTextField();
            editor.addActionListener(e -> {
                // Enter hides an open popup; otherwise it commits the text and clicks the default button
                if (combo.isPopupVisible()) {
                    combo.setPopupVisible(false);
                } else {
                    // getItem returns the text field's current value, so the typed text becomes
                    // the selection.
                    combo.setSelectedItem(getItem());

                    // close dialog
                    JRootPane rootPane = combo.getRootPane();
                    // The root pane is null when the combo is not in a window hierarchy, and a
                    // root pane may have no default button set.
                    if (rootPane != null) {
                        JButton defaultButton = rootPane.getDefaultButton();
                        if (defaultButton != null)
                            defaultButton.doClick();
                    }
                }
            });
        }

        /**
         * The body is empty, so listeners added through the editor are dropped, and the handler
         * registered directly on the text field in the constructor is the only one that runs.
         */
        @Override
        public void addActionListener(ActionListener l) {
        }
    }

    private static final class ComboItemRenderer extends ListItemRenderer {
        @Override
        protected void bindValue(@NotNull Object value) {
            // The value must be non-null, since toString is called on it.
            setDisplayText(value.toString());
        }
    }
}
