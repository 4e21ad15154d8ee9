/*
 * Radio menu item for one HiDpiSupport option inside a ScaleSelector group. Its check mark
 * reflects whether that option is currently active, and choosing it asks the group to select the
 * option.
 */
package com.alvero.actions;

import com.alvero.ak.action.MenuAction;
import com.alvero.ui.context.ActionContext;
import com.alvero.ui.style.HiDpiSupport;
import com.alvero.ui.scaling.ScaleSelector;

import org.jetbrains.annotations.NotNull;

public class RadioSelectAction extends MenuAction {

	@NotNull
	private final ScaleSelector selectionGroup;

	@NotNull
	private final HiDpiSupport option;

	RadioSelectAction(@NotNull ScaleSelector selectionGroup, @NotNull HiDpiSupport option) {
		super(Kind.RADIO);
		this.selectionGroup = selectionGroup;
		this.option = option;
	}

	@Override
	public final void beforeAction(@NotNull ActionContext ctx) {
		// The checked state is not stored; it is compared with HiDpiSupport.current() each time,
		// so it follows the active setting even when that setting changes elsewhere.
		setChecked(HiDpiSupport.current() == option);
	}

	@Override
	public final void performAction(@NotNull ActionContext ctx) {
		selectionGroup.select(option);
	}

}
