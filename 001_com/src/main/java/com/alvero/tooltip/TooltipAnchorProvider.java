/*
 * Chooses, for each mouse event, which LabelPosition a tooltip uses; annotated non-null.
 */
package com.alvero.tooltip;

import com.alvero.annotations.NotNull;

import java.awt.event.MouseEvent;

public interface TooltipAnchorProvider {
	@NotNull
	LabelPosition getTooltipAnchor(@NotNull MouseEvent event);
}
