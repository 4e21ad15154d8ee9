/*
 * Two theme variants, bright and dark, carrying no data.
 */
package com.alvero.ae.theme;

public enum ThemeKind {
    BRIGHT, DARK
}
