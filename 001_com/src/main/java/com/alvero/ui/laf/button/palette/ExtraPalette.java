package com.alvero.ui.laf.button.palette;

/**
 * A palette with no entries of its own; it takes part in init and install like the others.
 */
public final class ExtraPalette extends Palette {
}
