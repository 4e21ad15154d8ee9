/*
 * Lists four popup styles; no behaviour is attached to them here.
 */
package com.alvero.ae.action;

public enum PopupStyle {
	NONE, POPUP, CAPTION_POPUP, CAPTION_PREFIX
}
