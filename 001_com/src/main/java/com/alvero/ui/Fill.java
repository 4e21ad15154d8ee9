/*
 * Maps each fill mode to the matching GridBagConstraints fill constant, which getValue returns for
 * use in a grid layout.
 */
package com.alvero.ui;

import java.awt.GridBagConstraints;

public enum Fill {
    NONE(0),
    HORIZONTAL(GridBagConstraints.HORIZONTAL),
    VERTICAL(GridBagConstraints.VERTICAL),
    BOTH(GridBagConstraints.BOTH);

    private final int value;

    Fill(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
