/*
 * Names the GridBagConstraints anchor values so layout code can take a typed position and pass its
 * code on as the constraint's anchor.
 */
package com.alvero.ui;

import java.awt.GridBagConstraints;

public enum Position {
    CENTER(GridBagConstraints.CENTER),
    NORTH(GridBagConstraints.NORTH),
    SOUTH(GridBagConstraints.SOUTH),
    EAST(GridBagConstraints.EAST),
    WEST(GridBagConstraints.WEST),
    NORTHWEST(GridBagConstraints.NORTHWEST),
    SOUTHWEST(GridBagConstraints.SOUTHWEST),
    SOUTHEAST(GridBagConstraints.SOUTHEAST),
    BASELINE(GridBagConstraints.BASELINE),
    BASELINE_LEADING(GridBagConstraints.BASELINE_LEADING),
    BASELINE_TRAILING(GridBagConstraints.BASELINE_TRAILING);

    private final int code;

    Position(int code) {
        this.code = code;
    }

    /**
     * Returns the GridBagConstraints constant given to this constant, e.g. NORTH yields
     * GridBagConstraints.NORTH.
     */
    public int getCode() {
        return code;
    }
}
