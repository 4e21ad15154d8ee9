package com.alvero.tooltip;

/**
 * The tooltip content of a component: a String (plain or "<html>") or a JComponent for the mouse
 * position, or null for none. The name under which TooltipManager and the tables register it.
 */
@FunctionalInterface
public interface TooltipProvider extends TooltipObjectProvider {
}
