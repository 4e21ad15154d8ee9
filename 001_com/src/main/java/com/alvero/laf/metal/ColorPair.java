/*
 * Immutable holder that pairs a primary and a secondary Color; both are final, public and declared
 * never null.
 */
package com.alvero.laf.metal;

import java.awt.Color;

import org.jetbrains.annotations.NotNull;

/** Two colors. */
public final class ColorPair {

	@NotNull
	public final Color primaryColor;

	@NotNull
	public final Color secondaryColor;

	public ColorPair(@NotNull final Color primaryColor, @NotNull final Color secondaryColor) {
		this.primaryColor = primaryColor;
		this.secondaryColor = secondaryColor;
	}
}
