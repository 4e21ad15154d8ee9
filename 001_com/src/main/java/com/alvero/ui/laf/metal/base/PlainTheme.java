package com.alvero.ui.laf.metal.base;

import com.alvero.ak.ad.theme.base.ButtonTheme;

/**
 * The colors of plain (borderless) buttons and icons: Theme.plainTheme, read by its callers as a
 * ButtonTheme.
 */
public final class PlainTheme extends ButtonTheme {
}
