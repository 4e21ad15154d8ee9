/*
 * Supplies the point where a tooltip appears for a mouse event; annotated nullable, so callers
 * must handle a null point.
 */
package com.alvero.tooltip;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import java.awt.Point;
import java.awt.event.MouseEvent;

@FunctionalInterface
public interface TooltipLocationProvider {
	@Nullable2
	Point getTooltipLocation(@NotNull MouseEvent event);
}
