package com.alvero.tooltip;

/**
 * Where a component's tooltip is placed for the mouse position; the name under which
 * TooltipManager registers it.
 */
@FunctionalInterface
public interface AnchorProvider extends TooltipAnchorProvider {
}
