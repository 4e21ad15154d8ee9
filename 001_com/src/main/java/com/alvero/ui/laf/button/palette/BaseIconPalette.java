package com.alvero.ui.laf.button.palette;

import com.alvero.ui.theme.laf.TextFieldTheme;

/**
 * The base metrics of icon rows (padding, borders, gaps), as the text field theme defines them.
 */
public final class BaseIconPalette extends TextFieldTheme {
}
