/*
 * Shared color pairs for the loading shimmer; each DualColor is also a Color, so both fields work
 * wherever a Color is expected.
 */
package com.alvero.ae.al.loading;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DualColor;

import java.awt.Color;

public final class ThemeColors {
	public static final @NotNull ThemeColors INSTANCE = new ThemeColors();

	public final @NotNull DualColor background = new DualColor(
			new Color(203, 207, 232),
			new Color(35, 50, 75)
	);

	public final @NotNull Color shimmer = new DualColor(
			new Color(63, 81, 181),
			new Color(56, 128, 255)
	);

	private ThemeColors() {
	}
}
