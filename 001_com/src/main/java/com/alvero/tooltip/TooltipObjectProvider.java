/*
 * Supplies the object shown as a tooltip for a mouse event; the result may be null.
 */
package com.alvero.tooltip;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.event.MouseEvent;

@FunctionalInterface
public interface TooltipObjectProvider {
	@Nullable2
	Object getTooltipObject(@NotNull MouseEvent e);
}
