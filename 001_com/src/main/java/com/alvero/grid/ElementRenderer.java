/*
 * Builds the Swing component for an ElementCell; the empty onArm and onDisarm hooks are called
 * from the cell's arm and disarm.
 */
package com.alvero.grid;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

@SuppressWarnings("unused")
@FunctionalInterface
public interface ElementRenderer<ElementType> {
	default void onArm() {
	}

	default void onDisarm() {
	}

	@NotNull JComponent render(final @NotNull ElementCell<ElementType> item);
}
