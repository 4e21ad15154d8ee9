package com.alvero.tree.model;

/**
 * RowLayout reads this to decide how zero-indent columns are sized.
 */
public enum SizeMode {

    /** Width derived from the contents and the heading. */
    AUTO,
    /** Width set by the user. */
    USER
}
