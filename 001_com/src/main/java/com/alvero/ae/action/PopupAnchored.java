/*
 * Implementers report a popup alignment and an optional popup component to anchor it to.
 */
package com.alvero.ae.action;

import com.alvero.annotations.NotNull;
import com.alvero.annotations.Nullable2;

import javax.swing.JComponent;

public interface PopupAnchored<PopupComponentType extends JComponent> {
	@NotNull
	Alignment getAlignment();
	
	@Nullable2
	PopupComponentType getPopupComponent();
	
	
	public static enum Alignment {
		LEFT, CENTER
	}
}
