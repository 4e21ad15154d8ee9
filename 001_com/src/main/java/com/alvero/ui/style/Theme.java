/*
 * Names the two UI colour themes, bright and dark.
 */
package com.alvero.ui.style;

public enum Theme {
    BRIGHT, DARK
}
