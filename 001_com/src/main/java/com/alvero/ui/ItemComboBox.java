/*
 * Combo box that rejects a null item array or model and adds chosenItem, which returns the current
 * selection cast to the element type.
 */
package com.alvero.ui;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

import org.jetbrains.annotations.NotNull;

public class ItemComboBox<E> extends JComboBox<E> {
    @SafeVarargs
    public ItemComboBox(@NotNull E... items) {
        super(items);
        if (items == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    public ItemComboBox(@NotNull ComboBoxModel<E> model) {
        super(model);
        if (model == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
    }

    /**
     * Returns null when nothing is selected, as getSelectedItem does.
     */
    public E chosenItem() {
        return (E) getSelectedItem();
    }
}
