/*
 * Supplies a custom component, which ToolStrip shows instead of a ToolButton.
 */
package com.alvero.ae.action;

import com.alvero.annotations.NotNull;

import javax.swing.JComponent;

public interface ComponentSource {
	@NotNull
	JComponent createComponent();
}
