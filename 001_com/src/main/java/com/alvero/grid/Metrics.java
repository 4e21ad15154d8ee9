/*
 * Singleton holding gap and padding sizes, each a quarter cell width scaled by DpiScale once at
 * class load.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;
import com.alvero.ui.DpiScale;

public final class Metrics {
	public static @NotNull Metrics INSTANCE = new Metrics();

	public final int gap = DpiScale.scaleToCellWidth(0.25d);
	public final int padding = DpiScale.scaleToCellWidth(0.25d);

	private Metrics() {
	}
}
