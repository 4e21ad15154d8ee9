package com.alvero.ui;

/**
 * Constants choosing how a numeric value is shown, scaled or hidden.
 */
public enum ValueFormat {
    VALUE_AS_IS,
    MS_TO_SEC_0,
    MS_TO_SEC_000,
    DIVIDE_BY_10_0,
    HIDE_VALUE,
}
