/*
 * Places for a tooltip label: the four sides of its anchor, fixed frame or window corners, or a
 * custom spot; both default methods give BOTTOM.
 */
package com.alvero.tooltip;

public enum LabelPosition {
	TOP,
	LEFT,
	BOTTOM,
	RIGHT,

	FRAME_BOTTOM_LEFT_CORNER,
	FRAME_TOP_RIGHT_CORNER,
	WINDOW_BOTTOM_LEFT_CORNER_OUTER,

	CUSTOM;

	public static LabelPosition defaultAnchor() {
		return BOTTOM;
	}

	public static LabelPosition getDefault() {
		return defaultAnchor();
	}
}
