package com.alvero.ui.laf.button.palette;

/**
 * The base metrics of icon rows (padding, borders, gaps), as the text field theme defines them, and
 * the colours and gaps of the inspection info rows.
 */
public final class BaseIconPalette extends com.alvero.ui.paint.button.theme.Palette {
}
